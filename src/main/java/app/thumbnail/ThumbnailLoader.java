/*
 * Builds a small bitmap of a frame from the video at a file path, using the platform's
 * ThumbnailUtils at the mini thumbnail kind; VideoThumbRequestHandler calls it.
 */
package app.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

/**
 * Makes a video file's thumbnail.
 */
public class ThumbnailLoader {

    /**
     * The video's thumbnail, or null when no frame can be read from the file.
     */
    public static Bitmap load(Context context, File file) {
        return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
