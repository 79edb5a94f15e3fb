/*
 * Binds a list of FolderItem entries to folder rows in a RecyclerView, showing a display name, a
 * video count and a highlight for selected positions. Selection is kept in a SparseBooleanArray
 * keyed by adapter position. onBindViewHolder reads it to choose each row's background, and
 * getSelectedCount and getSelectedItems report it.
 */
package app.video.list;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.FolderItem;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.mx.video.mxlite.player.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keys are adapter positions; only a key stored as true highlights its row.
     */
    public SparseBooleanArray selected = new SparseBooleanArray();
    public List<FolderItem> folders;

    public FolderAdapter(Context context, List<FolderItem> folderList) {
        this.folders = folderList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        FolderItem videoFolder = folders.get(position);

        // The folder name "0" is shown as "Internal Storage". Any other name gets its first letter
        // upper-cased, so "movies" becomes "Movies", while an empty name stays empty.
        if (!videoFolder.name.equals("0")) {
            try {

                String name = videoFolder.name;
                if (name.length() > 0) {
                    name = name.substring(0, 1).toUpperCase() + name.substring(1);
                }
                folderViewHolder.nameView.setText(name);

            } catch (Exception e) {
                // If capitalizing throws, the raw name is shown unchanged.
                folderViewHolder.nameView.setText(videoFolder.name);
            }
        } else
            folderViewHolder.nameView.setText("Internal Storage");

        // Counts of 0 and 1 use the singular form, so 0 gives "0 Video", 1 gives "1 Video" and 2
        // gives "2 Videos".
        if (videoFolder.videoCount <= 1)
            folderViewHolder.countView.setText(videoFolder.videoCount + " Video");
        else
            folderViewHolder.countView.setText(videoFolder.videoCount + " Videos");

        if (selected.get(position, false)) folderViewHolder.layout.setBackgroundResource(R.drawable.selected_item);
        else folderViewHolder.layout.setBackgroundResource(R.color.back);

        if (!videoFolder.selected) folderViewHolder.newBadge.setVisibility(View.GONE);
        else folderViewHolder.newBadge.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public int getSelectedCount() {
        // Counts every stored key, whatever its value.
        return selected.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected.size());
        // Keys come out in ascending order because SparseBooleanArray keeps them sorted, so
        // positions 5 and 2 are returned as [2, 5].
        for (int i = 0; i < selected.size(); ++i) items.add(selected.keyAt(i));
        return items;
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView newBadge;
        public TextView nameView;
        public TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain these four IDs. They are looked up once per holder and
            // reused on every bind.
            layout = itemView.findViewById(R.id.folder_item_layout);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.tv_total_videos);
            newBadge = itemView.findViewById(R.id.tv_folder_new);
        }
    }
}
