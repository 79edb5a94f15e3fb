/*
 * Shows the activity's video folders in a list and lets the user open, inspect or delete them.
 * Every touch on the RecyclerView passes through onInterceptTouchEvent into a gesture detector. A
 * single tap opens VideoListActivity for that folder, while a long press starts a contextual
 * action mode in which taps toggle a selection held in the adapter. The action menu shows a
 * details dialog or, after confirmation, removes the rows and runs DeleteFoldersTask, which
 * deletes the folders' media entries and directories off the main thread and then asks
 * MainActivity to reload. Pull-to-refresh triggers the same reload.
 */
package app.ui.folders;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.FolderItem;
import app.video.list.FolderAdapter;
import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.lornevo.mx.video.mxlite.player.MainActivity;
import com.lornevo.mx.video.mxlite.player.R;
import com.lornevo.mx.video.mxlite.player.Utils.MyRecyclerView;
import com.lornevo.mx.video.mxlite.player.VideoListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FolderListFragment extends Fragment implements RecyclerView.OnItemTouchListener,
        View.OnClickListener,
        ActionMode.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    public static Boolean sEnabled = false;
    public View rootView;
    /**
     * Indexed by adapter positions in the click, details and delete paths.
     */
    public List<FolderItem> folders = new ArrayList<>();
    public Context context;
    public MyRecyclerView recyclerView;
    /**
     * Holds the selection state as well as the rows; toggleSelection, the action menu and
     * onDestroyActionMode all read or change its selected map.
     */
    public FolderAdapter adapter;
    //For multi select
    public ActionMode actionMode;
    /**
     * Its listener turns confirmed single taps into onClick calls and long presses into action
     * mode.
     */
    public GestureDetectorCompat gestureDetector;
    //SwipeRefreshLayout
    public SwipeRefreshLayout swipeRefresh;



    public FolderListFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_folders,container,false);




        // Shares the activity's list object rather than copying it. A reload replaces that list,
        // and LoadVideosTask then points this fragment at the new one.
        folders = MainActivity.folderItems;

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);



        //Let's create the adapter
        adapter = new FolderAdapter(context, folders);
        recyclerView = rootView.findViewById(R.id.rv_folders);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Registering the fragment here makes every touch reach onInterceptTouchEvent before the
        // list handles it.
        recyclerView.addOnItemTouchListener(this);

        // For multiple selection
        gestureDetector = new GestureDetectorCompat(context, new FolderGestureListener());


        //SwipeRefreshLayout
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Posted to the view's queue so it runs after this method returns, leaving the indicator
        // off when the list first shows.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                // Stop the refresh indicator
                swipeRefresh.setRefreshing(false);
            }
        });




        return rootView;
    }

        @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        // Feed touch events to the gesture detector
        gestureDetector.onTouchEvent(ev);
        // Returning false leaves scrolling and clicks to the RecyclerView; the detector only
        // observes the stream, so onTouchEvent below never receives events.
        return false;
    }



    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    /**
     * Flips the selected flag at an adapter position, redraws that row and puts the new count in
     * the action mode title. actionMode must already be set, which is why onLongPress assigns it
     * before calling this. Deselecting deletes the entry instead of storing false.
     */
    public void toggleSelection(int index) {
        if (adapter.selected.get(index, false)) {
            adapter.selected.delete(index);

        }
        else {
            adapter.selected.put(index, true);
        }

        // Redraw the toggled item
        adapter.notifyItemChanged(index);

        actionMode.setTitle(getString(R.string.selected_count,
                                            adapter.getSelectedCount()));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflating the menu and returning true is what lets the action mode appear.
        mode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // False tells the framework the menu was not changed.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Adapter positions of the selected rows, read once here and also captured by the delete
        // listener below.
        final List<Integer> selectedItems = adapter.getSelectedItems();


        switch (item.getItemId()) {
            case R.id.menu_details:

                final View dialogView;
                Button btnCancel;
                // With exactly one folder selected the dialog shows its name, path, video count
                // and size; any other count shows how many folders are selected and their summed
                // size.
                if (adapter.getSelectedCount() == 1) {
                    dialogView = LayoutInflater.from(getActivity()).
                            inflate(R.layout.dialog_box_details_folder, null);

                    TextView fName = dialogView.findViewById(R.id.folder_name);
                    TextView folderPath = dialogView.findViewById(R.id.folder_path);
                    TextView videoCount = dialogView.findViewById(R.id.total_videos);
                    TextView fileSize = dialogView.findViewById(R.id.size);

                    btnCancel = dialogView.findViewById(R.id.btn_ok);

                    // With one selection the loop runs once, filling the fields for that single
                    // folder.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {

                        fName.setText(folders.get(selectedItems.get(i)).name);
                        folderPath.setText(folders.get(selectedItems.get(i)).path);
                        videoCount.setText(String.format(Locale.US, "%d", folders.get(selectedItems.get(i)).videoCount));
                        fileSize.setText(AppUtils.formatSize(folders.get(selectedItems.get(i)).size, false));

                    }


                } else {
                    dialogView = LayoutInflater.from(getActivity()).
                            inflate(R.layout.dialog_box_details_multiple_folder, null);

                    TextView fileSize = dialogView.findViewById(R.id.video_size);
                    btnCancel = dialogView.findViewById(R.id.btn_ok);
                    TextView totalFolders = dialogView.findViewById(R.id.total_selected);

                    long multiSize = 0;

                    totalFolders.setText(adapter.getSelectedCount() + "");

                    // Adds up the sizes; for example, selected folders of 10, 20 and 5 bytes give
                    // 35, which is then passed to AppUtils.formatSize.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        multiSize += folders.get(selectedItems.get(i)).size;
                    }


                    fileSize.setText(AppUtils.formatSize(multiSize, false));


                }


                // Now create the dialog
                final Dialog dialog = new Dialog(getActivity());
                //Set the View
                dialog.setContentView(dialogView);
                dialog.show();

                // The button only closes the dialog; the action mode and the selection stay as
                // they are.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                // Breaking out leaves the action mode open and reaches the final return false.
                break;

            case R.id.menu_delete:


                View dialogView2 = LayoutInflater.from(getActivity()).
                        inflate(R.layout.dialog_box_delete, null);

                TextView messageText = dialogView2.findViewById(R.id.message);
                TextView titleText = dialogView2.findViewById(R.id.title_text);

                titleText.setText(getResources().getString(R.string.delete_folder));
                messageText.setText(getResources().getString(R.string.this_will_delete_folder));

                Button btnOK = dialogView2.findViewById(R.id.btn_ok);
                Button btnCancel2 = dialogView2.findViewById(R.id.btn_cancel);


                final Dialog dialog2 = new Dialog(getActivity());
                //Set the View
                dialog2.setContentView(dialogView2);
                dialog2.show();

                // Runs only on confirmation: rows leave the list at once, the files are deleted in
                // the background, and the action mode ends.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<String> paths = new ArrayList<>();
                        // Start from the last index


                        for (int j = selectedItems.size() - 1; j >= 0; j--) {

                            // index is an adapter position; its path is read before the row is
                            // removed, because removal shifts the later rows up.
                            int index = selectedItems.get(j);

                            paths.add(folders.get(index).path);
                            adapter.folders.remove(index);
                            // A range of one row animates the removal of just that item.
                            adapter.notifyItemRangeRemoved(index, 1);


                        }

                        // Exceptions from starting the task are caught and dropped, so the dialog
                        // still closes and the action mode still ends.
                        try {
                            DeleteFoldersTask deleteFoldersTask = new DeleteFoldersTask();
                            deleteFoldersTask.execute(paths);
                        } catch (Exception e) {
                        }

                        dialog2.dismiss();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // selection.
                        mode.finish();
                    }
                });

                btnCancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

                // True marks the delete item as handled even if the user then cancels.
                return true;


            default:
                return false;
        }
        return false;
    }



    @Override
    public void onClick(View v) {
        // v is null when a tap lands outside any row, since onSingleTapConfirmed passes whatever
        // findChildViewUnder returns.
        if (v != null) {

            int index;
            try {
                v.playSoundEffect(SoundEffectConstants.CLICK);

                if (v.getId() == R.id.folder_item) {

                    index = recyclerView.getChildAdapterPosition(v);

                    // While the action mode is open a tap toggles selection instead of opening the
                    // folder, and removing the last selection closes the mode.
                    if (actionMode != null) {
                        toggleSelection(index);

                        if (adapter.getSelectedCount() == 0) {
                            actionMode.finish();
                        }

                        return;
                    }


                    AppUtils.interstitialClicks++;

                    // Hands the folder's path, name and its position in the list to
                    // VideoListActivity.
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    intent.putExtra("folder_path", folders.get(index).path);
                    intent.putExtra("folder_name", folders.get(index).name);
                    intent.putExtra("folder_position", index);
                    getActivity().startActivity(intent);


                }


            } catch (Exception e) {
            }

        }
    }


    /**
     * Runs however the mode ends: the Back action, finish() after a delete or after the last
     * deselect, or onPause. Setting actionMode to null is what returns taps to opening folders and
     * lets the next long press start a new mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

        /**
         * Clear the selection
         */
        actionMode = null;
        adapter.selected.clear();

        // Invalidate the view or rather redraw the views
        adapter.notifyDataSetChanged();




    }

    @Override
    public void onResume() {
        super.onResume();

        // Set title for action bar
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onPause() {
        // Ending the mode here means a selection never survives leaving the screen.
        if(actionMode != null) {
            actionMode.finish();
        }
        super.onPause();

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        ((MainActivity)getActivity()).loadVideos(true);
    }

    /**
     * Takes one list of folder paths as its only parameter and reports no progress or result.
     */
    public class DeleteFoldersTask extends AsyncTask<List<String>, String, Void> {


        @Override
        public void onPreExecute() {

            // Hide the refresh indicator
            swipeRefresh.setRefreshing(false);

        }

        @Override
        public Void doInBackground(List<String>... params) {

            // The fragment's activity supplies the ContentResolver used for every folder in the
            // loop.
            Context context = getActivity();

            // Remove the media entries of each folder, then the folder itself
            for (String p : params[0]) {

                File folder = new File(p);

                if (folder.exists() && folder.isDirectory()) {
                    String selection = MediaStore.Video.Media.DATA + " Like ?";
                    // Appending % makes this a prefix match, so rows in subfolders, or in sibling
                    // folders whose paths start the same way, also come back.
                    String[] selectionArgs = {p + "%"};



                    ContentResolver folderResolver = context.getApplicationContext().getContentResolver();
                    Cursor metaCursor = folderResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA},
                            selection, selectionArgs,
                            MediaStore.Video.Media.DATE_ADDED + " DESC");

                    while (metaCursor.moveToNext()) {
                        String path = metaCursor.getString(metaCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                        File videoFile = new File(path);

                        // Only files whose parent directory equals p, ignoring case, lose their
                        // media entry: for p = /sd/Movies, /sd/Movies/a.mp4 is removed while
                        // /sd/Movies2/b.mp4 and /sd/Movies/old/c.mp4 are kept.
                        if (videoFile.getParent().equalsIgnoreCase(p)) {

                            // The entry is deleted through its content URI, built by appending the
                            // _ID read from the cursor.
                            folderResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    Long.parseLong(metaCursor.getString(metaCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)))),
                                    null,
                                    null);
                        }

                    }
                    metaCursor.close();

                }

                // File.delete removes a directory only when it is empty, so the folder itself
                // disappears only if nothing else is left in it; this runs even when the path was
                // not an existing directory.
                folder.delete();


            }



            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {


            // Runs on the main thread after all deletions; the reload rebuilds the folder list.
            // Exceptions, such as when the fragment is no longer attached to an activity, are
            // swallowed.
            try{
                // Reload the video list
                ((MainActivity)getActivity()).loadVideos(true);
                // Update the swipe refresh layout
                swipeRefresh.setRefreshing(false);
            }catch (Exception e){
            }




        }
    }
    /**
     * Orders folders by name with String.compareTo, so the comparison is case-sensitive and
     * uppercase letters sort before lowercase.
     */
    public class NameComparator implements Comparator {
        public int compare(Object a, Object b) {
            FolderItem af = (FolderItem) a;
            FolderItem bf = (FolderItem) b;

            return af.name.compareTo(bf.name);
        }
    }


    public class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * Vibrates on every long press, then starts the action mode only when none is open and a
         * row lies under the finger. actionMode is assigned before toggleSelection because that
         * method sets its title.
         */
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            // VibrationEffect exists from API 26; older versions use the millisecond overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 70 ms one-shot.
                vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(70);
            }

            // Get the view under the touch point
            View v = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());


            if (actionMode == null && v != null) {
                actionMode = getActivity().startActionMode(FolderListFragment.this);

                toggleSelection(recyclerView.getChildAdapterPosition(v));

                super.onLongPress(motionEvent);
            }

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            try {
                // A confirmed single tap is routed to onClick with the row view under the point,
                // and any exception from it is dropped.
                onClick(recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()));
            } catch (Exception e) {
            }



            return super.onSingleTapConfirmed(motionEvent);
        }
    }


}
