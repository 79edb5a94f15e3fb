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

import b.p.c.p;
import b.s.y;

import c.b.a.c_2;
import c.b.a.g;
import c.b.a.j;
import c.b.a.n;
import c.e.a.h;
import c.e.a.l;
import c.e.a.q;
import c.e.a.r;
import c.e.a.s;
import c.e.a.w;

import com.lornevo.mx.video.mxlite.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends p.f {
    public Context context;
    public SparseBooleanArray selected = new SparseBooleanArray();
    public VideoThumbRequestHandler thumbRequestHandler;
    public List<VideoItem> videos;

    public VideoAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
        thumbRequestHandler = new VideoThumbRequestHandler();
        // Builds a Picasso instance with the thumbnail request handler registered.
        Context applicationContext = context.getApplicationContext();
        // Throws IllegalArgumentException when the context has no application context.
        if (applicationContext == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        Context picassoContext = applicationContext.getApplicationContext();
        VideoThumbRequestHandler requestHandler = this.thumbRequestHandler;
        if (requestHandler == null) {
            throw new IllegalArgumentException("RequestHandler must not be null.");
        }
        // The list is created empty here, so only this handler is ever registered.
        List requestHandlers = new ArrayList<>();
        if (requestHandlers.contains(requestHandler)) {
            throw new IllegalStateException("RequestHandler already registered.");
        }
        requestHandlers.add(requestHandler);
        q downloader = new q(picassoContext);
        l cache = new l(picassoContext);
        s executor = new s();
        r.e_2 transformer = r.e_2.a;
        w stats = new w(cache);
        h dispatcher = new h(picassoContext, executor, r.j, downloader, cache, stats);
        new r(picassoContext, dispatcher, cache, transformer, requestHandlers, stats, null, false, false);
    }

    /**
     * Every holder passed in must be a VideoViewHolder, or the cast throws.
     */
    @Override
    public void a(p.c0 holder) {
        super.a((VideoViewHolder) holder);
    }

    @Override
    public p.c0 b(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void b(p.c0 holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // Any exception while binding is ignored. Views set before the failure keep their new
        // values, and the rest keep what the recycled holder showed before.
        try {
            VideoItem video = videos.get(position);
            videoViewHolder.titleView.setText(video.title);
            videoViewHolder.durationView.setText(video.duration);
            videoViewHolder.resolutionView.setText(video.resolution);
            ThumbnailLoader.load(context, new File(video.path));
            // Thumbnail request with a black placeholder
            g request = j.b(context).a(video.path);
            n.c_2 optionsApplier = request.D;
            Object model = request.F;
            c_2 thumbRequest = new c_2<>(request.A, model, request.y, request.z, request.B, request.C, request.E, optionsApplier);
            n.a(optionsApplier.this$0);
            // The black colour is set on the copied request, so the request built from
            // j.b(context) is left unchanged.
            thumbRequest.h_3 = R.color.colorblack;
            thumbRequest.a(videoViewHolder.thumbView);
            // Selection is looked up by position, matching the keys written by toggleSelection.
            if (selected.get(position, false)) videoViewHolder.layout.setBackgroundResource(R.drawable.selected_item);
            else videoViewHolder.layout.setBackgroundResource(R.color.back);
            y.a(context, "" + video.name);
            // The badge is hidden for every row.
            videoViewHolder.newBadge.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public int a() {
        return videos.size();
    }

    /**
     * Equals the number of selected rows only because toggleSelection deletes keys instead of
     * storing false.
     */
    public int getSelectedItemCount() {
        return selected.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); ++i) items.add(selected.keyAt(i));
        return items;
    }

    /**
     * The video is removed from the list before the notification. Selection keys are positions and
     * are left as they are here.
     */
    public void removeItem(int position) {
        videos.remove(position);
        a_5.b(position, 1);
    }

    /**
     * Unselecting deletes the key, so selected.size() counts only selected rows.
     */
    public void toggleSelection(int position) {
        if (selected.get(position, false)) selected.delete(position);
        else selected.put(position, true);
        a_5.a(position, 1);
    }

    public static class VideoViewHolder extends p.c0 {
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
