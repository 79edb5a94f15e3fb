/*
 * Queries the external video collection once per call and converts each row with toVideoItem.
 * getFolderItems reuses that list and groups the videos by parent directory into FolderItem
 * totals. Every call runs a fresh query, so the results reflect the store at that moment.
 */
package com.lornevo.mx.video.mxlite.player.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.model.FolderItem;
import app.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the videos of the media store, and the folders that hold them.
 */
public class MediaScanner {

    /**
     * toVideoItem reads columns by name, so their order here does not matter, but every column it
     * reads must be listed.
     */
    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE
    };

    public final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /**
     * Every video, newest first.
     */
    public List<VideoItem> getVideoItems() {
        List<VideoItem> videos = new ArrayList<>();
        // try-with-resources closes the cursor even if converting a row throws.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor.moveToNext()) {
                videos.add(toVideoItem(cursor));
            }
        }
        return videos;
    }

    /**
     * One item per folder that holds videos directly, with their count and total bytes. A folder
     * that holds only subfolders with videos gets no item.
     */
    public List<FolderItem> getFolderItems() {
        // Insertion order is kept, so folders follow their newest video: clip in DCIM/Camera, then
        // birthday and holiday in Movies, give Camera (1 video) before Movies (2 videos, 15500000
        // bytes).
        Map<String, FolderItem> folders = new LinkedHashMap<>();
        for (VideoItem video : getVideoItems()) {
            File folder = new File(video.path).getParentFile();
            // Keyed by full path, so two folders with the same name in different places stay
            // separate.
            FolderItem folderItem = folders.get(folder.getPath());
            if (folderItem == null) {
                folderItem = new FolderItem();
                folderItem.path = folder.getPath();
                folderItem.name = folder.getName();
                folders.put(folderItem.path, folderItem);
            }
            folderItem.videoCount++;
            folderItem.size += video.sizeInBytes;
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The video at the cursor's row, which must hold the columns of VIDEO_PROJECTION.
     */
    public static VideoItem toVideoItem(Cursor cursor) {
        VideoItem videoItem = new VideoItem();
        // Columns are read as strings and then parsed. getColumnIndexOrThrow throws
        // IllegalArgumentException for a column missing from the cursor, and a non-numeric id,
        // date, duration or size throws NumberFormatException.
        videoItem.id = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
        videoItem.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        videoItem.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        // DATE_ADDED is in seconds and is scaled to milliseconds here, e.g. 1500 becomes
        // 1500000.
        videoItem.dateAdded = AppUtils.formatDate(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000);
        videoItem.duration = AppUtils.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
        videoItem.resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
        // The raw byte count is kept beside the formatted size so that a multi-selection
        // can sum exact values.
        videoItem.sizeInBytes = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
        // Uses binary units, e.g. 800000 bytes shows as 781.3 KiB.
        videoItem.size = AppUtils.formatSize(videoItem.sizeInBytes, false);
        videoItem.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        // path is the file path that the player passes to setDataSource and that getFolderItems
        // splits into folders.
        videoItem.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        return videoItem;
    }
}
