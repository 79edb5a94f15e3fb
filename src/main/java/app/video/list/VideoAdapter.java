/*
 * Binds a list of VideoItem entries to video rows in a RecyclerView. Each row gets its title,
 * duration and resolution text, a thumbnail loaded from the file path with Glide, and a highlight
 * when selected. Selection lives in a SparseBooleanArray keyed by adapter position:
 * toggleSelection flips an entry and rebinds that row, and onBindViewHolder reads it to pick the
 * background. removeItem deletes from the shared list and notifies the view so that the row
 * animates out.
 */
package app.video.list;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.VideoItem;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.VideoThumbRequestHandler;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.bumptech.glide.Glide;
import com.lornevo.mx.video.mxlite.player.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * When changed through toggleSelection this holds only true entries, because deselecting
     * deletes the key.
     */
    public SparseBooleanArray selected = new SparseBooleanArray();
    public VideoThumbRequestHandler thumbRequestHandler;
    public List<VideoItem> videos;

    public VideoAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        thumbRequestHandler = new VideoThumbRequestHandler();
        // Builds a Picasso instance with the thumbnail request handler registered.
        new Picasso.Builder(context).addRequestHandler(thumbRequestHandler).build();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // Any exception while binding is caught and ignored. A row whose binding fails part way
        // keeps the values set before the failure, plus whatever the recycled holder showed.
        try {
            VideoItem video = videos.get(position);
            videoViewHolder.titleView.setText(video.title);
            videoViewHolder.durationView.setText(video.duration);
            videoViewHolder.resolutionView.setText(video.resolution);
            ThumbnailLoader.load(context, new File(video.path));
            // Thumbnail request with a black placeholder
            Glide.with(context).load(video.path).placeholder(R.color.colorblack).into(videoViewHolder.thumbView);
            // Both branches set a background, so a recycled holder never keeps the highlight of
            // its previous position.
            if (selected.get(position, false)) videoViewHolder.layout.setBackgroundResource(R.drawable.selected_item);
            else videoViewHolder.layout.setBackgroundResource(R.color.back);
            AppUtils.checkNotNull(context, "" + video.displayName);
            videoViewHolder.newBadge.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected.size());
        // Returned positions are in ascending order, since SparseBooleanArray keeps its keys
        // sorted.
        for (int i = 0; i < selected.size(); ++i) items.add(selected.keyAt(i));
        return items;
    }

    /**
     * Removes from the list passed to the constructor, so the caller's list shrinks too. The
     * position must lie between 0 and size minus one, or List.remove throws.
     */
    public void removeItem(int position) {
        videos.remove(position);
        notifyItemRangeRemoved(position, 1);
    }

    public void toggleSelection(int position) {
        // Toggling twice restores the original state: position 3 is added on the first call and
        // its key is deleted on the second. Each call rebinds only row 3.
        if (selected.get(position, false)) selected.delete(position);
        else selected.put(position, true);
        notifyItemRangeChanged(position, 1);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView titleView;
        public TextView durationView;
        public TextView resolutionView;
        public ImageView thumbView;
        public ImageView newBadge;

        public VideoViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.video_item);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            resolutionView = itemView.findViewById(R.id.tv_resolution);
            thumbView = itemView.findViewById(R.id.iv_video_thumb);
            newBadge = itemView.findViewById(R.id.tv_title_new);
        }
    }
}
