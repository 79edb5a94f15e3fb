/*
 * Lets Picasso load video thumbnails: Picasso asks canHandleRequest first, and calls load only for
 * accepted URIs, which ThumbnailLoader turns into a bitmap.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/**
 * Serves the thumbnail of a video file to Picasso.
 */
public class VideoThumbRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(data.uri.toString()));
        // Accepts only file URIs whose extension maps to a video type, e.g. one ending in .mp4
        // (video/mp4).
        return "file".equals(data.uri.getScheme()) && type != null && type.startsWith("video/");
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap thumbnail = ThumbnailLoader.load(null, new File(request.uri.getPath()));
        // Throwing makes Picasso treat the request as failed.
        if (thumbnail == null) throw new IOException("No frame in " + request.uri);
        return new Result(thumbnail, Picasso.LoadedFrom.DISK);
    }
}
