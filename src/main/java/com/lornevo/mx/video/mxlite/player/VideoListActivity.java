/*
 * Loads the videos of one folder from MediaStore, using the folder path and title passed as intent
 * extras, and shows them in a RecyclerView. Touches on the list only feed a GestureDetector: a
 * confirmed single tap goes to onClick, which plays the video or, while selection mode is open,
 * toggles that row, and a long press opens selection mode. The actionMode field is the shared
 * state, non-null exactly while selection is active. Its menu plays one selected video, shows a
 * details dialog, or deletes the selection from the adapter and then from MediaStore on a
 * background task. Playback hands the player the whole list plus an index.
 */
package com.lornevo.mx.video.mxlite.player;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.list.VideoAdapter;
import app.ads.AdManager;
import app.model.VideoItem;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.lornevo.mx.video.mxlite.player.Utils.MyRecyclerView;
import com.lornevo.mx.video.mxlite.player.util.MediaScanner;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos of one folder and lets the user play, inspect or delete them.
 **/
public class VideoListActivity extends AppCompatActivity implements
        RecyclerView.OnItemTouchListener,
        View.OnClickListener,
        ActionMode.Callback {

    public VideoAdapter adapter;
    public MyRecyclerView recyclerView;
    public GestureDetectorCompat gestureDetector;

    /**
     * Set by onLongPress and reset to null in onDestroyActionMode; onClick uses it to choose
     * between selecting and playing, and toggleSelection needs it non-null.
     */
    public ActionMode actionMode;

    /**
     * Filled once in onCreate and given to the adapter, so adapter positions are used as indexes
     * into this list throughout.
     */
    public List<VideoItem> videoList = new ArrayList<VideoItem>();

    /**
     * Stays empty when the extra is absent; the LIKE pattern then becomes just "%", and the
     * parent-directory check alone decides what is kept.
     */
    public String folderPath = "";
    public String folderName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each extra is read separately, so a missing key keeps its empty default.
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("folder_path")) {
                folderPath = getIntent().getExtras().getString("folder_path");
            }

        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("folder_name")) {
                folderName = getIntent().getExtras().getString("folder_name");
            }

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentResolver cr = getApplicationContext().getContentResolver();

        // The prefix match also returns videos in subfolders and in sibling folders sharing the
        // prefix, such as "/sdcard/Movies2/a.mp4" for "/sdcard/Movies", which the loop below then
        // drops.
        String selection = MediaStore.Video.Media.DATA + " Like ?";

        String[] selectionArgs = new String[]{folderPath + "%"};

        // Newest first, so the indexes later sent to the player follow DATE_ADDED descending.
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";

        Cursor cursor = cr.query(uri, MediaScanner.VIDEO_PROJECTION, selection, selectionArgs, sortOrder);

        // only videos directly inside the folder, not in its subfolders
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            File file = new File(name);
            String itemDirPath = file.getParent();
            // Example: for folderPath "/sdcard/Movies", "/sdcard/Movies/a.mp4" has parent
            // "/sdcard/Movies" and is kept, while "/sdcard/Movies/Trips/b.mp4" has parent
            // "/sdcard/Movies/Trips" and is skipped; case is ignored in the comparison.
            if (itemDirPath.equalsIgnoreCase(folderPath)) {
                VideoItem videoItem = MediaScanner.toVideoItem(cursor);
                videoList.add(videoItem);

            }
        }
        // Closed only after every row has been turned into a VideoItem, since toVideoItem reads
        // from the open cursor.
        cursor.close();

        // Any exception in view setup is caught and ignored, so the method still goes on to load
        // the banner ad.
        try {

            adapter = new VideoAdapter(this, videoList);

            recyclerView = findViewById(R.id.rv_videos);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.addOnItemTouchListener(this);
            gestureDetector = new GestureDetectorCompat(this, new GestureListener());

            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(folderName);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar's navigation icon simply closes this activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
        }

        AdManager.getInstance(this)
                .loadBannerAd(findViewById(R.id.adView),
                        findViewById(R.id.txtAdsText));
    }

    /**
     * Flips the selection of adapter position idx and retitles the action mode with the new count;
     * callers invoke it only once actionMode is non-null.
     */
    public void toggleSelection(int idx) {
        adapter.toggleSelection(idx);
        String title = getString(R.string.selected_count, adapter.getSelectedCount());
        actionMode.setTitle(title);

    }

    // Plays the tapped video, or toggles its selection while the action mode is active
    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view.getId() == R.id.video_item) {
                // The position comes from the tapped row view, which the gesture listener located
                // under the touch point.
                int idx = recyclerView.getChildAdapterPosition(view);
                if (actionMode != null) {
                    toggleSelection(idx);
                    // Invalidating reruns onPrepareActionMode, so the first menu item is shown or
                    // hidden to match the new count.
                    actionMode.invalidate();
                    // Deselecting the last row ends the mode, which runs onDestroyActionMode and
                    // clears actionMode.
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    }
                } else {
                    playVideo(idx);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Feeds the list's touches to the gesture detector without consuming them
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Returning false leaves the RecyclerView handling the touch itself, so scrolling still
        // works; the detector only observes.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true lets the mode start with the inflated menu.
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // One selected item shows the first menu item and several hide it; a count of zero leaves
        // it as it was.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Captured once here; the delete confirmation listener below reuses this same list when it
        // runs later.
        List<Integer> selectedItemPositions = adapter.getSelectedItems();
        switch (menuItem.getItemId()) {
            case R.id.menu_play:
                // The mode is left open here; onPause finishes it once the player covers this
                // screen.
                playVideo((selectedItemPositions.get(0)));
                return true;

            case R.id.menu_details:
                View dialog_box;
                Button positive_action;

                // A single selection shows that video's fields; several show only the count and
                // combined size.
                if (adapter.getSelectedCount() == 1) {

                    dialog_box = LayoutInflater.from(this).inflate(R.layout.dialog_box_details_video, null);

                    TextView video_title = dialog_box.findViewById(R.id.video_title);
                    TextView video_name = dialog_box.findViewById(R.id.video_name);
                    TextView video_path = dialog_box.findViewById(R.id.video_path);
                    TextView video_date_added = dialog_box.findViewById(R.id.video_date_added);
                    TextView video_mime = dialog_box.findViewById(R.id.video_mime);
                    TextView video_resolution = dialog_box.findViewById(R.id.video_resolution);
                    TextView video_duration = dialog_box.findViewById(R.id.video_duration);
                    TextView video_size = dialog_box.findViewById(R.id.video_size);

                    positive_action = dialog_box.findViewById(R.id.btn_ok);

                    // The loop runs once for a single selection; with more entries each pass would
                    // overwrite the same views.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        video_title.setText(videoList.get(position).title);
                        video_name.setText(videoList.get(position).displayName);
                        video_path.setText(videoList.get(position).path);
                        video_date_added.setText(videoList.get(position).dateAdded);
                        video_mime.setText(videoList.get(position).mimeType);
                        video_resolution.setText(videoList.get(position).resolution);
                        video_duration.setText(videoList.get(position).duration);
                        video_size.setText(videoList.get(position).size);
                    }

                } else {

                    dialog_box = LayoutInflater.from(this).inflate(R.layout.dialog_box_details_multiple_video, null);

                    TextView video_size = dialog_box.findViewById(R.id.video_size);
                    TextView total_selected = dialog_box.findViewById(R.id.total_selected);

                    positive_action = dialog_box.findViewById(R.id.btn_ok);
                    // The count is prefixed with "" so setText receives a string rather than an
                    // int, which TextView would treat as a resource id.
                    total_selected.setText("" + adapter.getSelectedCount());
                    // A long holds the sum because large videos easily pass the int limit; three 1
                    // GiB files total 3,221,225,472 bytes.
                    long sizeOfFilesInBytes = 0;

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        sizeOfFilesInBytes += videoList.get(position).sizeInBytes;
                    }

                    video_size.setText(AppUtils.formatSize(sizeOfFilesInBytes, false));


                }

                // Both branches share this dialog; positive_action is the btn_ok view from
                // whichever layout was inflated.
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(dialog_box);
                dialog.show();

                positive_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });

                // Breaking out reaches return false at the end, and the mode stays open.
                break;

            case R.id.menu_delete:
                View dialog_box_delete = LayoutInflater.from(this).inflate(R.layout.dialog_box_delete, null);
                TextView positive_action_delete = dialog_box_delete.findViewById(R.id.message);
                TextView title_delete = dialog_box_delete.findViewById(R.id.title_text);
                title_delete.setText(getResources().getString(R.string.delete_video));
                positive_action_delete.setText(getResources().getString(R.string.this_will_delete_video));
                Button ok_action_delete = dialog_box_delete.findViewById(R.id.btn_ok);
                Button cancel_action_delete = dialog_box_delete.findViewById(R.id.btn_cancel);

                final Dialog delete_dialog = new Dialog(this);
                delete_dialog.setContentView(dialog_box_delete);
                delete_dialog.show();

                // Deletion happens only on confirm; cancel just dismisses and keeps the selection.
                ok_action_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Long> videosIds = new ArrayList<>();
                        // Walks the captured positions from last to first, reading each id from
                        // videoList before removeItem is called for that position.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int position = selectedItemPositions.get(i);
                            videosIds.add(videoList.get(position).id);
                            adapter.removeItem(position);
                        }
                        try {
                            // MediaStore deletes run off the UI thread; an exception while
                            // starting the task is caught and ignored.
                            new DeleteVideosTask().execute(videosIds);
                        } catch (Exception e) {
                        }
                        delete_dialog.dismiss();
                        // Ending the mode clears the remaining selection state through
                        // onDestroyActionMode.
                        actionMode.finish();
                    }
                });

                cancel_action_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delete_dialog.dismiss();
                    }
                });
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        // The selection set is cleared directly, then every row is rebound so no highlight
        // remains.
        adapter.selected.clear();
        // notify the adapter that its data changed
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores negative positions such as -1 for a tap outside any row. From Android M on it first
     * checks the write-settings permission: without it, it opens that system settings page and
     * shows a toast instead of playing. Otherwise it starts VideoPlayerActivity with a
     * "video_info" bundle carrying the index and the whole list, skipping items whose path is
     * null. Any exception is caught and ignored.
     */
    public final void playVideo(int idx) {

        try {
            if (idx >= 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this)) {
                        Intent intent_2 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent_2.setData(Uri.parse("package:com.lornevo.mx.video.mxlite.player"));
                        startActivity(intent_2);
                        Toast.makeText(this, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, VideoPlayerActivity.class);
                        if (videoList.get(idx).path != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("video_index", idx);
                            // The cast works because videoList is created as an ArrayList, which
                            // implements Serializable.
                            bundle.putSerializable("video_list", (Serializable) videoList);
                            intent.putExtra("video_info", bundle);

                            startActivity(intent);

                            // The saved flag is keyed by the video id as a string, and is written
                            // only on the Android M and later path.
                            AppUtils.saveVideoFlag(this, true, videoList.get(idx).id + "");
                        }
                    }
                } else {
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    if (videoList.get(idx).path != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", idx);
                        bundle.putSerializable("video_list", (Serializable) videoList);
                        intent.putExtra("video_info", bundle);

                        startActivity(intent);

                    }
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including on return from the player.
        AdManager.getInstance(this).showInterstitial();

    }

    @Override
    public void onPause() {
        // Leaving the screen ends selection mode, so captured positions are not reused after the
        // user returns.
        if (actionMode != null) {
            actionMode.finish();
        }

        super.onPause();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        GestureListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                // findChildViewUnder returns null when the tap misses every row, which onClick
                // ignores; other exceptions are caught and ignored.
                VideoListActivity.this
                        .onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));

            } catch (Exception ex) {
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A 70 ms vibration, using VibrationEffect from Android O on and the older
            // vibrate(long) below it.
            Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                mVibrator.vibrate(70);
            }

            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // A long press starts selection only when no mode is open and the press lands on a
            // row; otherwise it only vibrates.
            if (actionMode == null && view != null) {
                actionMode = VideoListActivity.this.startActionMode(VideoListActivity.this);
                toggleSelection(recyclerView.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }
    }

    /**
     * Only the first argument list is read; each id in it is removed from the external video
     * table.
     */
    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @SafeVarargs
        @Override
        public final Void doInBackground(List<Long>... lists) {

            List<Long> videosList = lists[0];

            ContentResolver cr = getApplicationContext().getContentResolver();

            for (long id : videosList) {
                // Each row is addressed by its id appended to the external video content URI; the
                // returned row count is not checked.
                cr.delete(ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id), null, null);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            try {
                // Refreshes the main screen through its static instance; any exception, including
                // a null instance, is caught and ignored.
                MainActivity mainActivity = MainActivity.instance;
                mainActivity.loadVideos(true);
            } catch (Exception e) {
            }
        }
    }
}
