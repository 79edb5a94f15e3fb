/*
 * Exercises the library screens against six videos that addVideos places in fixed folders: the
 * main folder list, one folder's videos, the all-videos list, selection with its details and
 * delete dialogs, the navigation menu and the exit dialog. The static helpers open MainActivity
 * with storage granted, follow a started intent into a newly built activity of the expected class,
 * and read rows or dialog fields as text; PlayerTest reuses several of them. The expected strings
 * show that the fourth addVideo argument is a duration in milliseconds (65_000 reads 01:05) and
 * the fifth a size in bytes.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.VideoItem;
import app.ui.folders.FolderListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LibraryTest {

    /**
     * These three are kept so tests can compare paths with the app's data or delete a file behind
     * its back: both Movies videos and the one in the folder named 0.
     */
    File movies1, movies2, camera;

    @Before
    public void addVideos() throws Exception {
        movies1 = Host.addVideo("Movies", "first.mp4", 1_700_000_000L, 65_000, 1024);
        movies2 = Host.addVideo("Movies", "second.mp4", 1_700_000_100L, 3_723_000, 2048);
        Host.addVideo("Movies/old", "nested.mp4", 1_700_000_200L, 1_000, 100);
        Host.addVideo("Movies2", "sibling.mp4", 1_700_000_300L, 1_000, 100);
        camera = Host.addVideo("0", "root.mp4", 1_700_000_400L, 1_000, 100);
        Host.addVideo("apple", "fruit.mp4", 1_700_000_500L, 1_000, 100);
    }

    /**
     * Storage is granted before the activity is built so MainActivity scans straight away; waiting
     * for at least one row lets callers tap rows immediately.
     */
    static MainActivity openMain() throws Exception {
        Host.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.rv_folders) != null
                && ((ViewGroup) main.findViewById(R.id.rv_folders)).getChildCount() > 0));
        return main;
    }

    static List<String> folderRows(MainActivity main) {
        return Host.rows(main.findViewById(R.id.rv_folders), R.id.tv_folder_name, R.id.tv_total_videos);
    }

    /**
     * The next activity is built with the very intent that was started, so its extras arrive; if
     * nothing was started, next is null and the getComponent call throws.
     */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Row 1 is Movies when addVideos has run; PlayerTest, where only Movies holds videos, passes
     * 0.
     */
    static VideoListActivity openFolder(MainActivity main, int row) {
        Touch.tap(main.findViewById(R.id.rv_folders), row);
        return follow(main, VideoListActivity.class);
    }

    static List<String> videoRows(android.app.Activity activity) {
        return Host.rows(activity.findViewById(R.id.rv_videos), R.id.tv_title, R.id.tv_duration, R.id.tv_resolution);
    }

    /**
     * Counts every row of the external video collection, so deletions are checked in the media
     * store itself; it starts at 6 here.
     */
    static int mediaStoreCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Mimics the framework's tap on that action item; the activity or fragment under test is
     * passed in as its own callback.
     */
    static void clickAction(ActionMode mode, ActionMode.Callback callback, int itemId) {
        callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets this app's WRITE_SETTINGS app-op to errored or allowed, so the player launch can be
     * tested both refused and granted.
     */
    static void denyWriteSettings(boolean deny) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), deny ? AppOpsManager.MODE_ERRORED : AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void deniedSplashToastsAndCloses() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.answerStoragePrompt(splash, false);
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainListsFoldersHoldingVideosSortedByName() throws Exception {
        MainActivity main = openMain();
        // The order matches the raw directory names compared by character code ('0', 'Movies',
        // 'Movies2', 'apple', then 'old' from Movies/old). The labels capitalize the first letter
        // and show the folder named 0 as Internal Storage.
        assertEquals(Arrays.asList("Internal Storage - 1 Video", "Movies - 2 Videos", "Movies2 - 1 Video",
                "Apple - 1 Video", "Old - 1 Video"), folderRows(main));
        assertEquals(View.GONE, main.findViewById(R.id.prgsLoading).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtAdsText).getVisibility());
    }

    @Test
    public void storageDeniedOnMainOffersOkThatAsksAgain() throws Exception {
        // Storage is not granted here, so MainActivity asks by itself. Denying it shows a snackbar
        // whose action asks again with code 12, this time for READ_EXTERNAL_STORAGE rather than
        // the WRITE_EXTERNAL_STORAGE the splash requests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answerStoragePrompt(main, false);
        Host.runUntil(() -> true);
        assertTrue(main.snackbar.isShown());
        main.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(12, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pullToRefreshRescansAndStopsTheIndicator() throws Exception {
        MainActivity main = openMain();
        // third.mp4 is added after the first scan, so it appears only once the fragment rescans on
        // refresh, raising Movies from 2 to 3.
        Host.addVideo("Movies", "third.mp4", 1_700_000_600L, 1_000, 100);
        FolderListFragment fragment = (FolderListFragment) main.getFragmentManager().findFragmentByTag("home");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // The indicator is switched on by hand, as a pull would do, so the test can see the rescan
        // switch it off.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        assertTrue(Host.runUntil(() -> folderRows(main).contains("Movies - 3 Videos")));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tappingAFolderListsItsOwnVideosNewestFirst() throws Exception {
        // Row 1 is Movies, whose list holds only second.mp4 and first.mp4, newest first, leaving
        // out Movies/old and Movies2. Durations under an hour read mm:ss and longer ones h:mm:ss,
        // so 3_723_000 ms reads 1:02:03.
        VideoListActivity list = openFolder(openMain(), 1);
        assertEquals("Movies", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("second - 1:02:03 - 1280x720", "first - 01:05 - 1280x720"), videoRows(list));
        // Glide shows the black placeholder, then the frame it reads.
        assertTrue(Host.runUntil(() -> ((ImageView) list.findViewById(R.id.iv_video_thumb)).getDrawable() != null));
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
        ((Toolbar) list.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // Clicking the toolbar's second child finishes the list, as it does for SettingsActivity
        // below.
        assertTrue(list.isFinishing());
    }

    @Test
    public void allVideosMenuListsSelectsAndPlaysEveryVideo() throws Exception {
        MainActivity main = openMain();
        // The all-videos list spans every folder, so it holds all six videos newest first, with
        // first.mp4, the oldest, at index 5.
        shadowOf(main).clickMenuItem(R.id.nav_all_videos);
        AllVideoActivity all = follow(main, AllVideoActivity.class);
        assertEquals("All Videos", all.getSupportActionBar().getTitle());
        assertEquals(6, ((ViewGroup) all.findViewById(R.id.rv_videos)).getChildCount());
        assertEquals(movies1.getPath(), all.videoList.get(5).path);
        assertEquals(View.GONE, all.findViewById(R.id.adView).getVisibility());

        ViewGroup rows = all.findViewById(R.id.rv_videos);
        // A long press starts selection at row 4 (second.mp4) and a tap adds row 5 (first.mp4);
        // their 2048 and 1024 bytes sum to 3072, shown as 3.0 KiB.
        Touch.longPress(rows, 4);
        Touch.tap(rows, 5);
        assertEquals("2 selected", all.actionMode.getTitle());
        clickAction(all.actionMode, all, R.id.menu_details);
        assertEquals("3.0 KiB", text(ShadowDialog.getLatestDialog().findViewById(R.id.video_size).getRootView(), R.id.video_size));
        // Tapping both rows again empties the selection, which ends the action mode and nulls the
        // field. The next tap then plays row 5 and passes index 5 to the player.
        Touch.tap(rows, 4);
        Touch.tap(rows, 5);
        assertNull(all.actionMode);
        Touch.tap(rows, 5);
        assertEquals(5, shadowOf(all).getNextStartedActivity().getBundleExtra("video_info").getInt("video_index"));

        // Deleting reloads the main screen's folders too.
        Touch.longPress(rows, 5);
        // Removing first.mp4 leaves Movies with one video.
        clickAction(all.actionMode, all, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.runUntil(() -> folderRows(main).contains("Movies - 1 Video")));
    }

    @Test
    public void playingNeedsWriteSettingsThenOpensThePlayerWithTheList() throws Exception {
        VideoListActivity list = openFolder(openMain(), 1);
        // With the setting refused, a tap opens the system settings page for this package, shows a
        // toast and starts nothing else; once the setting is allowed, the same tap starts the
        // player.
        denyWriteSettings(true);
        Touch.tap(list.findViewById(R.id.rv_videos), 1);
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + list.getPackageName(), settings.getDataString());
        assertEquals("Please allow this permission after access video player", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        denyWriteSettings(false);
        Touch.tap(list.findViewById(R.id.rv_videos), 1);
        // The player receives the tapped index together with the whole folder list, so index 1 is
        // first.mp4 in a list of two.
        Bundle info = shadowOf(list).getNextStartedActivity().getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        assertEquals(movies1.getPath(), ((List<VideoItem>) info.getSerializable("video_list")).get(1).path);
    }

    @Test
    public void selectingVideosCountsPlaysDetailsAndDeletes() throws Exception {
        MainActivity main = openMain();
        VideoListActivity folder = openFolder(main, 1);
        ViewGroup rows = folder.findViewById(R.id.rv_videos);
        // With one video selected the play action is offered. The details show the title without
        // its extension, then the file name, path, mime type, resolution, duration and size (2048
        // bytes read as 2.0 KiB).
        Touch.longPress(rows, 0);
        ActionMode mode = folder.actionMode;
        assertEquals("1 selected", mode.getTitle());
        assertTrue(mode.getMenu().findItem(R.id.menu_play).isVisible());
        clickAction(mode, folder, R.id.menu_details);
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.video_title).getRootView();
        assertEquals(Arrays.asList("second", "second.mp4", movies2.getPath(), "video/mp4", "1280x720", "1:02:03", "2.0 KiB"),
                Arrays.asList(text(details, R.id.video_title), text(details, R.id.video_name), text(details, R.id.video_path),
                        text(details, R.id.video_mime), text(details, R.id.video_resolution),
                        text(details, R.id.video_duration), text(details, R.id.video_size)));

        // A second selection hides play, and the details switch to a multi-selection view with the
        // count and the summed size: 2048 plus 1024 bytes is 3.0 KiB.
        Touch.tap(rows, 1);
        assertEquals("2 selected", mode.getTitle());
        assertFalse(mode.getMenu().findItem(R.id.menu_play).isVisible());
        clickAction(mode, folder, R.id.menu_details);
        Dialog several = ShadowDialog.getLatestDialog();
        assertEquals("2", text(several.findViewById(R.id.total_selected).getRootView(), R.id.total_selected));
        assertEquals("3.0 KiB", text(several.findViewById(R.id.video_size).getRootView(), R.id.video_size));

        clickAction(mode, folder, R.id.menu_delete);
        // Cancel keeps both rows. OK then deletes both Movies videos, which takes the media store
        // from six to four, empties the adapter and ends selection. Movies also leaves the main
        // list, and the other folders keep their order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, rows.getChildCount());
        clickAction(mode, folder, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.runUntil(() -> mediaStoreCount() == 4));
        assertEquals(0, folder.adapter.getItemCount());
        assertNull(folder.actionMode);
        assertTrue(Host.runUntil(() -> !folderRows(main).contains("Movies - 2 Videos")));
        assertEquals(Arrays.asList("Internal Storage - 1 Video", "Movies2 - 1 Video", "Apple - 1 Video", "Old - 1 Video"), folderRows(main));
    }

    @Test
    public void deselectingTheLastVideoEndsSelectionAndPlayActsOnTheFirst() throws Exception {
        // Play with a single selection starts the player at that row's index, 1 here; deselecting
        // the only row ends the action mode.
        VideoListActivity folder = openFolder(openMain(), 1);
        ViewGroup rows = folder.findViewById(R.id.rv_videos);
        Touch.longPress(rows, 1);
        clickAction(folder.actionMode, folder, R.id.menu_play);
        assertEquals(1, shadowOf(folder).getNextStartedActivity().getBundleExtra("video_info").getInt("video_index"));
        Touch.tap(rows, 1);
        assertNull(folder.actionMode);
    }

    @Test
    public void selectingFoldersShowsDetailsAndDeletesTheirVideos() throws Exception {
        MainActivity main = openMain();
        FolderListFragment fragment = (FolderListFragment) main.getFragmentManager().findFragmentByTag("home");
        ViewGroup rows = main.findViewById(R.id.rv_folders);
        // A long press on row 1 (Movies) gives folder details: the name, the directory path, the
        // video count and the total size of its two videos, 3072 bytes as 3.0 KiB.
        Touch.longPress(rows, 1);
        assertEquals("1 selected", fragment.actionMode.getTitle());
        clickAction(fragment.actionMode, fragment, R.id.menu_details);
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.folder_name).getRootView();
        assertEquals(Arrays.asList("Movies", movies1.getParent(), "2", "3.0 KiB"), Arrays.asList(text(details, R.id.folder_name),
                text(details, R.id.folder_path), text(details, R.id.total_videos), text(details, R.id.size)));

        // Adding row 0, Internal Storage with 100 bytes, makes 3172 bytes; that is about 3.098
        // KiB, shown as 3.1 KiB.
        Touch.tap(rows, 0);
        clickAction(fragment.actionMode, fragment, R.id.menu_details);
        View several = ShadowDialog.getLatestDialog().findViewById(R.id.total_selected).getRootView();
        assertEquals("2", text(several, R.id.total_selected));
        assertEquals("3.1 KiB", text(several, R.id.video_size));

        // The file of Internal Storage's only video is gone, so that folder is empty.
        assertTrue(camera.delete());
        // Deleting both folders removes their three media store rows and leaves three. The folder
        // named 0 disappears from disk, while the Movies directory, which still holds the old
        // subfolder, remains.
        clickAction(fragment.actionMode, fragment, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.runUntil(() -> folderRows(main).equals(Arrays.asList("Movies2 - 1 Video", "Apple - 1 Video", "Old - 1 Video"))));
        assertEquals(3, mediaStoreCount());
        assertFalse(camera.getParentFile().exists());
        assertTrue(movies1.getParentFile().exists());
    }

    @Test
    public void mainMenuOpensEachScreen() throws Exception {
        MainActivity main = openMain();
        // Home starts MainActivity again; settings opens a titled screen that clicking the
        // toolbar's second child closes.
        shadowOf(main).clickMenuItem(R.id.nav_home);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.nav_setting);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        ((Toolbar) settings.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(settings.isFinishing());
        // Share wraps a send intent in a chooser whose text ends with the store details path for
        // this package. Rate opens the market URI for the same package, and privacy policy opens a
        // fixed web page.
        shadowOf(main).clickMenuItem(R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
        shadowOf(main).clickMenuItem(R.id.nav_rate_app);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.nav_privacy_policy);
        assertEquals("https://policy-site.example/home", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsRateOrExit() throws Exception {
        MainActivity main = openMain();
        // Back shows the exit dialog. Its btnSpicalClick button opens the market rating page; a
        // second back followed by btnExit dismisses the dialog and finishes MainActivity.
        main.onBackPressed();
        assertTrue(main.exitDialog.isShowing());
        main.exitDialog.findViewById(R.id.btnSpicalClick).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        main.onBackPressed();
        main.exitDialog.findViewById(R.id.btnExit).performClick();
        assertFalse(main.exitDialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
