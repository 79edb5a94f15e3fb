/*
 * Shows the video list shared with MainActivity in a vertical RecyclerView, plays a tapped video
 * and shows banner and interstitial ads. A long press starts a contextual selection mode in which
 * the user can delete, inspect or play videos. Taps and long presses come from a gesture detector
 * that is fed by the RecyclerView's touch interception. The actionMode field is the shared switch:
 * while it is null a tap plays a video, while it is set a tap toggles the selection, and ending
 * the mode clears the adapter's selection. Deleting removes rows from the adapter at once, then a
 * background task deletes the media store entries and asks the main screen to reload its videos.
 */
package com.lornevo.mx.video.mxlite.player;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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
import android.view.MenuInflater;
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

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import app.ads.AdManager;
import app.model.VideoItem;
import app.video.list.VideoAdapter;

import com.lornevo.mx.video.mxlite.player.Utils.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllVideoActivity extends AppCompatActivity implements View.OnClickListener, RecyclerView.OnItemTouchListener, ActionMode.Callback {

    /**
     * Placeholder until onCreate points it at the list shared with MainActivity; positions used by
     * taps, selection and deletion all index into this list.
     */
    public List<VideoItem> videoList = new ArrayList<>();
    public MyRecyclerView recyclerView;
    public VideoAdapter videoAdapter;
    public GestureDetectorCompat gestureDetector;
    /**
     * Non-null only while the contextual selection mode is running; onClick checks it to choose
     * between toggling a selection and playing, and onDestroyActionMode resets it to null.
     */
    public ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This is the same list object as MainActivity.videoItems, not a copy, so changes made
        // through either reference are seen by both.
        videoList = MainActivity.videoItems;
        // Any exception during list and toolbar setup is swallowed, so the banner ad below is
        // still requested even if this block stops early.
        try {
            videoAdapter = new VideoAdapter(this, videoList);
            recyclerView = findViewById(R.id.rv_videos);
            recyclerView.setAdapter(videoAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.addOnItemTouchListener(this);
            gestureDetector = new GestureDetectorCompat(this, new GestureListener());
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("All Videos");
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The Up arrow finishes this activity, returning to whatever screen started it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ignored) {

        }
        AdManager.getInstance(this).loadBannerAd(findViewById(R.id.adView), findViewById(R.id.txtAdsText));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returning from the player or the settings screen, so the
        // interstitial request is repeated each time.
        AdManager.getInstance(this).showInterstitial();
    }

    /**
     * Receives an adapter position; negative values such as RecyclerView.NO_POSITION (-1) are
     * ignored.
     */
    public final void playVideo(final int i) {
        if (i >= 0) {
            try {
                // On Android 6.0 and later, playback requires the write-system-settings
                // permission; without it the user is sent to the system screen for this package
                // and the video is not started, so they must tap again afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(AllVideoActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.lornevo.mx.video.mxlite.player"));
                        startActivity(intent);
                        Toast.makeText(AllVideoActivity.this, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(AllVideoActivity.this, VideoPlayerActivity.class);
                        // Entries with a null path are skipped silently. The player gets the start
                        // index and the whole list in a bundle under the extra "video_info"; e.g.
                        // tapping the third row sends video_index 2.
                        if (videoList.get(i).path != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("video_index", i);
                            bundle.putSerializable("video_list", (Serializable) videoList);
                            intent.putExtra("video_info", bundle);
                            startActivity(intent);
                            // Only this branch records the flag keyed by the video id as a string;
                            // the pre-6.0 branch below starts the player without it.
                            AppUtils.saveVideoFlag(AllVideoActivity.this, true, "" + videoList.get(i).id);
                        }

                    }
                } else {
                    Intent intent = new Intent(AllVideoActivity.this, VideoPlayerActivity.class);
                    if (videoList.get(i).path != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", i);
                        bundle.putSerializable("video_list", (Serializable) videoList);
                        intent.putExtra("video_info", bundle);
                        startActivity(intent);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView p, MotionEvent motionEvent) {
        // The detector sees every touch, but returning false lets the RecyclerView keep scrolling
        // and dispatching normally; taps and long presses come back through GestureListener.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView p, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Requires actionMode to be set, since the title update dereferences it; the title is
     * formatted from the selected_count string with the count after the toggle.
     */
    public void toggleItemSelection(int position) {
        videoAdapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, videoAdapter.getSelectedCount()));
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.video_item: {
                    // Position of the tapped row in the adapter; may be -1 if the row is no longer
                    // bound.
                    int idx = recyclerView.getChildAdapterPosition(v);
                    if (actionMode != null) {
                        toggleItemSelection(idx);
                        // invalidate reruns onPrepareActionMode so menu item 0's visibility
                        // follows the new count; when the last selection is toggled off the mode
                        // is closed.
                        actionMode.invalidate();
                        if (videoAdapter.getSelectedCount() == 0) {
                            actionMode.finish();
                        }
                    } else {
                        playVideo(idx);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Item 0 of menu_cab_videos is shown for exactly one selection and hidden for more; with
        // zero selected its previous visibility stays, though onClick finishes the mode in that
        // case.
        if (videoAdapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (videoAdapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Captured before any dialog shows; the delete and details handlers below read this same
        // list later.
        final List<Integer> selected = videoAdapter.getSelectedItems();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_box_delete, null);
                TextView message = dialogView.findViewById(R.id.message);
                TextView titleText = dialogView.findViewById(R.id.title_text);
                titleText.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                Button btnOK = dialogView.findViewById(R.id.btn_ok);
                Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(dialogView);
                dialog.show();
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each id is read from videoList before removeItem is called for that
                        // position. Going from the last selected entry to the first means that, if
                        // positions are ascending, removing a later row never shifts an earlier
                        // one still to be processed; e.g. for [1, 4] row 4 goes first and row 1
                        // stays at index 1.
                        final ArrayList<Long> videoIds = new ArrayList<>();
                        for (int i = selected.size() - 1; i >= 0; i--) {
                            int idx = selected.get(i);
                            videoIds.add(videoList.get(idx).id);
                            videoAdapter.removeItem(idx);
                        }
                        try {
                            // Media store deletion runs off the main thread; the rows are already
                            // gone from the adapter, so the list updates before the files are
                            // deleted.
                            new DeleteVideosTask().execute(videoIds);
                        } catch (Exception ignored) {
                        }
                        dialog.dismiss();
                        // Finishing the mode calls onDestroyActionMode, which clears the
                        // selection.
                        mode.finish();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return true;

            case R.id.menu_details:
                Dialog dialog1;
                Button btnOK1;
                // The single-video layout shows every field of one item; with one selection the
                // loop body runs exactly once.
                if (videoAdapter.getSelectedCount() == 1) {
                    View dialogView1 = LayoutInflater.from(this).inflate(R.layout.dialog_box_details_video, null);
                    TextView videoTitle = dialogView1.findViewById(R.id.video_title);
                    TextView videoName = dialogView1.findViewById(R.id.video_name);
                    TextView videoPath = dialogView1.findViewById(R.id.video_path);
                    TextView videoDate = dialogView1.findViewById(R.id.video_date_added);
                    TextView videoMime = dialogView1.findViewById(R.id.video_mime);
                    TextView videoResolution = dialogView1.findViewById(R.id.video_resolution);
                    TextView videoDuration = dialogView1.findViewById(R.id.video_duration);
                    TextView videoSize = dialogView1.findViewById(R.id.video_size);
                    btnOK1 = dialogView1.findViewById(R.id.btn_ok);

                    for (int i = selected.size() - 1; i >= 0; i--) {
                        int idx = selected.get(i);
                        videoTitle.setText(videoList.get(idx).title);
                        videoName.setText(videoList.get(idx).displayName);
                        videoPath.setText(videoList.get(idx).path);
                        videoDate.setText(videoList.get(idx).dateAdded);
                        videoMime.setText(videoList.get(idx).mimeType);
                        videoResolution.setText(videoList.get(idx).resolution);
                        videoDuration.setText(videoList.get(idx).duration);
                        videoSize.setText(videoList.get(idx).size);
                    }
                    dialog1 = new Dialog(this);
                    dialog1.setContentView(dialogView1);
                    dialog1.show();
                } else {
                    View dialogView1 = LayoutInflater.from(this).inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView videoSize1 = dialogView1.findViewById(R.id.video_size);
                    btnOK1 = dialogView1.findViewById(R.id.btn_ok);
                    TextView videoTotal = dialogView1.findViewById(R.id.total_selected);
                    videoTotal.setText("" + videoAdapter.getSelectedCount());
                    // Sums the raw byte sizes of all selected videos, e.g. 1,500,000 and 2,500,000
                    // bytes give 4,000,000 passed to formatSize, shown next to the selected count.
                    long size = 0;
                    for (int i = selected.size() - 1; i >= 0; i--) {
                        int idx = selected.get(i);
                        size += videoList.get(idx).sizeInBytes;
                    }
                    videoSize1.setText(AppUtils.formatSize(size, false));
                    dialog1 = new Dialog(this);
                    dialog1.setContentView(dialogView1);
                    dialog1.show();
                }
                // Both layouts supply a btn_ok, so the same dismiss handler works for either
                // dialog.
                btnOK1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                    }
                });

                break;

            case R.id.menu_play:
                // Plays the first entry of the selection list while leaving the contextual mode
                // open.
                playVideo(selected.get(0));
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Back to tap-to-play mode; the selection set is emptied and the whole list rebound so
        // highlight states disappear.
        actionMode = null;
        // Clear the selection and refresh the list
        videoAdapter.selected.clear();
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Closing the contextual mode here triggers onDestroyActionMode, so leaving the screen
        // drops any selection.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                // findChildViewUnder returns null when the tap lands outside any row; onClick
                // ignores a null view.
                onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            } catch (Exception ignored) {
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A 70 ms vibration confirms the long press; API 26 and later use VibrationEffect,
            // older versions the plain duration call.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(70);
            }

            //Select item on long click
            View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Selection mode starts only from a long press on a row when no mode is active; long
            // presses during the mode only vibrate. actionMode is assigned before
            // toggleItemSelection, which needs it for the title.
            if (actionMode == null) {
                if (v != null) {
                    actionMode = startActionMode(AllVideoActivity.this);
                    toggleItemSelection(recyclerView.getChildAdapterPosition(v));
                    super.onLongPress(e);
                }
            }
        }
    }

    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(List<Long>... arg0) {
            // Uses the application context's content resolver; each id becomes a content URI under
            // the external video collection and is deleted individually, and the returned row
            // count is not checked.
            Context context = AllVideoActivity.this;
            Context applicationContext = context.getApplicationContext();
            for (long videoId : arg0[0]) {
                applicationContext.getContentResolver().delete(
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId),
                        null,
                        null);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                MainActivity mainActivity = MainActivity.instance;
                // Runs on the main thread after all deletions and asks the main screen's live
                // instance to reload its videos; any failure, such as there being no instance, is
                // swallowed.
                mainActivity.loadVideos(true);
            } catch (Exception ignored) {
            }
        }
    }
}
