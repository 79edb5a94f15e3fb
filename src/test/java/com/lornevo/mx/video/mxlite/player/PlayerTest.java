/*
 * Tests VideoPlayerActivity and its VideoControllerView under Robolectric, with the main looper's
 * clock driven by hand. Before each test, openPlayer adds three Movies videos, goes through the
 * main and folder screens via LibraryTest, taps the second row and builds the player from the
 * started intent. So two.mp4 plays within a list of all three. run advances the clock, click
 * presses a controller view and lets 500 ms pass, and at places playback with no time passing.
 * ShadowTracks supplies a track list for the one test that needs audio tracks.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.player.ui.VideoControllerView;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlayerTest {

    /**
     * The activity and its controller are assigned fresh before each test; paths holds the files
     * in the order they were added.
     */
    VideoPlayerActivity player;
    VideoControllerView controller;
    List<String> paths = new ArrayList<>();

    @Before
    public void openPlayer() throws Exception {
        // Newest first in the folder list gives one, two, three, matching paths indexes 0, 1 and
        // 2. Tapping row 1 therefore plays two.mp4 (3_723_000 ms, 1:02:03).
        paths.add(Host.addVideo("Movies", "one.mp4", 1_700_000_300L, 10_000, 100).getPath());
        paths.add(Host.addVideo("Movies", "two.mp4", 1_700_000_200L, 3_723_000, 100).getPath());
        paths.add(Host.addVideo("Movies", "three.mp4", 1_700_000_100L, 65_000, 100).getPath());
        VideoListActivity list = LibraryTest.openFolder(LibraryTest.openMain(), 0);
        Touch.tap(list.findViewById(R.id.rv_videos), 1);
        player = LibraryTest.follow(list, VideoPlayerActivity.class);
        controller = player.controller;
        // Lets startup work settle before the tests inspect the controller.
        run(500);
    }

    static void run(long millis) {
        // Idles the main looper for this much clock time, running any messages that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void click(int id) {
        controller.findViewById(id).performClick();
        run(500);
    }

    String text(int id) {
        return LibraryTest.text(controller, id);
    }

    int icon(int id) {
        // Reads which resource the image's drawable was created from, so icon state can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) controller.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Puts playback at the position, playing or paused, with no time passing. */
    void at(int millis, boolean playing) {
        // Pausing before moving the position, and starting again only afterwards, means a playing
        // video resumes from exactly this point.
        player.player.pause();
        shadowOf(player.player).setCurrentPosition(millis);
        if (playing) player.player.start();
    }

    @Test
    public void theChosenVideoPlaysWithItsTitleAndTheControlsSlideInAndHide() {
        // The tapped entry is the one loaded and its name without extension is the title; the
        // language button is hidden here, unlike under ShadowTracks.
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(paths.get(1)), shadowOf(player.player).getDataSource());
        assertEquals("two", text(R.id.top_title));
        assertEquals(View.GONE, controller.findViewById(R.id.top_languageTrack).getVisibility());
        assertTrue(controller.isShowing());
        assertEquals(0f, controller.topLayout.getTranslationY(), 0);
        // The controls hide on their own within six seconds, sliding the top bar up by its own
        // height. A press then brings them back to zero offset, and a second press hides them
        // again.
        run(6000);
        assertFalse(controller.isShowing());
        assertEquals(-controller.topLayout.getHeight(), controller.topLayout.getTranslationY(), 0);

        Touch.press(controller, 100, 500, 0, 0);
        run(1000);
        assertTrue(controller.isShowing());
        assertEquals(0f, controller.topLayout.getTranslationY(), 0);
        Touch.press(controller, 100, 500, 0, 0);
        run(1000);
        assertFalse(controller.isShowing());
    }

    @Test
    public void playPauseSeekBarAndTimeLabelsFollowPlayback() {
        // The right label shows the full duration of two.mp4; the pause button toggles playback
        // and swaps between the play and pause icons.
        assertEquals("1:02:03", text(R.id.bottom_time));
        click(R.id.bottom_pause);
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.ic_play, icon(R.id.bottom_pause));
        click(R.id.bottom_pause);
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.ic_pause, icon(R.id.bottom_pause));

        // Position and bar in thousandths of the duration, both ways.
        at(930_750, false);
        // 930_750 of 3_723_000 ms is one quarter, so the bar reads 250 of 1000 and the label 15:30
        // (930.75 s with the fraction dropped). Dragging to 500 seeks to half the duration: 0.5 ×
        // 3_723_000 = 1_861_500 ms.
        controller.updateProgress();
        SeekBar bar = controller.findViewById(R.id.bottom_seekbar);
        assertEquals(250, bar.getProgress());
        assertEquals("15:30", text(R.id.bottom_time_current));
        controller.seekBarListener.onStartTrackingTouch(bar);
        controller.seekBarListener.onProgressChanged(bar, 500, true);
        controller.seekBarListener.onStopTrackingTouch(bar);
        run(100);
        assertEquals(1_861_500, player.getCurrentPosition());
        // Seeking from code leaves a playing video playing.
        at(0, true);
        // Both seekTo and fastForward are checked right away, with no looper time passing.
        controller.seekTo(2_000);
        assertTrue(player.isPlaying());
        controller.fastForward();
        assertTrue(player.isPlaying());

        // Under an hour prints mm:ss with two-digit minutes; an hour or more prints h:mm:ss.
        assertEquals("01:05", controller.formatTime(65_000));
        assertEquals("1:02:03", controller.formatTime(3_723_000));
    }

    @Test
    public void theTimeLabelShowsTheFullDurationOnceCompleted() {
        // Next moves to three.mp4 (65_000 ms), and seeking to 64_000 then letting 3 s pass reaches
        // completion. show must then print the full 01:05 rather than an earlier position.
        click(R.id.bottom_next);
        player.seekTo(64_000);
        run(3000);
        assertTrue(player.isCompleted());
        controller.show();
        assertEquals("01:05", text(R.id.bottom_time_current));
    }

    @Test
    public void progressLoopTicksAtTheNextWholeSecondOfPlayback() {
        // The override records how far ahead the handler schedules its next message instead of
        // queuing it.
        long[] delay = {-1};
        VideoControllerView.ControllerHandler handler = new VideoControllerView.ControllerHandler(controller) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                delay[0] = uptimeMillis - SystemClock.uptimeMillis();
                return true;
            }
        };
        // At 12_345 ms the next whole second is 13_000, so handling message 2 schedules the next
        // tick 655 ms ahead.
        at(12_345, true);
        handler.handleMessage(handler.obtainMessage(2));
        assertEquals(655, delay[0]);
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringEntriesWithTheirTitles() {
        // Next from two plays three with its title; previous twice goes back through two to one.
        click(R.id.bottom_next);
        assertEquals(DataSource.toDataSource(paths.get(2)), shadowOf(player.player).getDataSource());
        assertEquals("three", text(R.id.top_title));
        assertTrue(player.isPlaying());
        click(R.id.bottom_previous);
        click(R.id.bottom_previous);
        assertEquals(DataSource.toDataSource(paths.get(0)), shadowOf(player.player).getDataSource());
        assertEquals("one", text(R.id.top_title));
    }

    @Test
    public void lockLeavesOnlyTheLockButtonUntilUnlocked() {
        // Locking makes the playback controls INVISIBLE, so they keep their space, and makes
        // rotation GONE; only the lock button stays, showing the closed lock. Unlocking restores
        // the controls and the open-lock icon.
        click(R.id.bottom_lock);
        assertTrue(controller.isLocked());
        assertEquals(R.mipmap.ic_lock, icon(R.id.bottom_lock));
        for (int id : new int[]{R.id.bottom_pause, R.id.bottom_fullscreen, R.id.bottom_next, R.id.bottom_previous,
                R.id.bottom_seekbar, R.id.bottom_time_current, R.id.bottom_time}) {
            assertEquals(View.INVISIBLE, controller.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, controller.findViewById(R.id.ib_rotation).getVisibility());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.bottom_lock).getVisibility());

        click(R.id.bottom_lock);
        assertFalse(controller.isLocked());
        assertEquals(R.mipmap.ic_lock_open, icon(R.id.bottom_lock));
        assertEquals(View.VISIBLE, controller.findViewById(R.id.bottom_pause).getVisibility());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.ib_rotation).getVisibility());
    }

    @Test
    public void scaleButtonCyclesCropStretchActualSizeAndFit() {
        // Writing 1280x720 into the shadow's fields gives the scale modes a known video size.
        ReflectionHelpers.setField(shadowOf(player.player), "videoWidth", 1280);
        ReflectionHelpers.setField(shadowOf(player.player), "videoHeight", 720);
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        List<String> sizes = new ArrayList<>();
        // Each press applies the next mode and shows its name in tv_info, while the button icon
        // already shows the mode after it.
        for (int press = 0; press < 4; press++) {
            click(R.id.bottom_fullscreen);
            ViewGroup.LayoutParams params = player.surfaceView.getLayoutParams();
            sizes.add(text(R.id.tv_info) + " " + params.width + "x" + params.height + " " + icon(R.id.bottom_fullscreen));
        }
        // Crop fills the screen height and keeps the aspect ratio, so width = round(1280 × height
        // / 720). Stretch uses -1, MATCH_PARENT, both ways, and 100% uses the video's own pixels.
        // Fit Screen fills the width, with height = round(720 × width / 1280).
        int cropWidth = Math.round(1280f * height / 720);
        assertEquals(Arrays.asList("Crop " + cropWidth + "x" + height + " " + R.mipmap.ic_stretch,
                "Stretch -1x-1 " + R.mipmap.ic_100,
                "100% 1280x720 " + R.mipmap.ic_fit_screen,
                "Fit Screen " + width + "x" + Math.round(720f * width / 1280) + " " + R.mipmap.ic_crop), sizes);
    }

    @Test
    public void rotationSwitchesOrientationAndBackCloses() {
        // The first press asks for landscape; after the configuration switches to landscape, the
        // next press asks for portrait.
        click(R.id.ib_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        click(R.id.ib_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // The top back button finishes the player.
        click(R.id.top_back);
        assertTrue(player.isFinishing());
    }

    @Implements(MediaPlayer.class)
    public static class ShadowTracks extends ShadowMediaPlayer {
        static int selected = -1;

        static MediaPlayer.TrackInfo track(int type, String language) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_LANGUAGE, language);
            // The TrackInfo is built through reflection from the track type and a format carrying
            // the language.
            return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ReflectionHelpers.ClassParameter.from(int.class, type),
                    ReflectionHelpers.ClassParameter.from(MediaFormat.class, format));
        }

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            return new MediaPlayer.TrackInfo[]{track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
                    track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "eng"),
                    track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fra")};
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }
    }

    @Test
    @Config(shadows = ShadowTracks.class)
    public void audioTracksAreOfferedAndTheChosenOneSelected() {
        // With audio tracks present the language button shows. The dialog lists only the two audio
        // tracks, and picking list position 1 (fra) selects index 2 of the full track array, past
        // the video track at 0.
        assertEquals(View.VISIBLE, controller.findViewById(R.id.top_languageTrack).getVisibility());
        click(R.id.top_languageTrack);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("Track 2 (fra)", dialog.getListView().getItemAtPosition(1));
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals(2, ShadowTracks.selected);
    }

    @Test
    public void doubleTapSeeksBackOnTheLeftAndForwardOnTheRight() {
        // From 10_000 ms, a double tap at x=300 moves forward to 10_800, and the info label reads
        // 00:10 / 1:02:03 with the fraction dropped. A double tap at x=20 moves back by the same
        // 800 ms.
        at(10_000, false);
        Touch.doubleTap(controller, 300, 500);
        assertEquals(10_800, player.getCurrentPosition());
        assertEquals("00:10 / 1:02:03", text(R.id.tv_info));
        Touch.doubleTap(controller, 20, 500);
        assertEquals(10_000, player.getCurrentPosition());
    }

    @Test
    public void swipesSetBrightnessOnTheLeftAndVolumeOnTheRight() {
        // At x=20 a move of −0.3 screen heights sets the window brightness to 0.31 and saves it. A
        // move of +0.9 stops at 0.01, and two moves of −0.9 stop at 1.0, shown as 100%.
        float height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        Touch.press(controller, 20, 900, -0.3f * height, 0);
        assertEquals(0.31f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.31f, AppUtils.getSavedBrightness(player), 0.001f);
        Touch.press(controller, 20, 100, 0.9f * height, 0);
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0);
        Touch.press(controller, 20, 900, -0.9f * height, 0);
        Touch.press(controller, 20, 900, -0.9f * height, 0);
        assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0);
        assertEquals("100%", text(R.id.tv_volume_brightness));

        // At x=300 the same moves change the music stream volume instead. A +0.5 move from zero
        // stays at zero, and −0.5 gives (int)(0.5 × max), labelled as that level × 100 / max
        // percent with integer division. A further −0.9 move stops at max.
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Touch.press(controller, 300, 100, 0.5f * height, 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Touch.press(controller, 300, 900, -0.5f * height, 0);
        assertEquals((int) (0.5f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((int) (0.5f * max) * 100 / max + "%", text(R.id.tv_volume_brightness));
        Touch.press(controller, 300, 900, -0.9f * height, 0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioFocusLossPausesAndGainResumesOnlyWhatItPaused() {
        // The listener comes from the last audio-focus request the player made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) player.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses and a later gain resumes; after a user pause, losing and
        // regaining focus leaves the video paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        click(R.id.bottom_pause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
    }
}
