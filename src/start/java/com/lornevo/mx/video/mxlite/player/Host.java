/*
 * Supplies what a device would. addVideo creates a sparse file, a media-store row and
 * ShadowMediaPlayer info for the same path, so the scanner finds the video and the player can
 * prepare it. answerStoragePrompt plays the user's part in a permission request. runUntil advances
 * the main looper while background threads work. rows and screenshot read the results back.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run in Robolectric, and only that: video files registered in the media
 * store and with MediaPlayer, the storage permission prompt answered, the main thread run,
 * screenshots taken. The app's own classes do the rest.
 */
public class Host {

    /**
     * Writes a file of the given size under external storage and registers it as a video.
     */
    public static File addVideo(String folder, String name, long dateAddedSeconds, int durationMs, long size)
            throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength makes a file of exactly size bytes without writing content, so the stored
            // size matches the file.
            out.setLength(size);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // The name must contain a dot, because the title is the part before the last one, e.g.
        // holiday.mp4 gives holiday.
        values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.RESOLUTION, "1280x720");
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The media store fills _data and date_added itself on insert: they are set after it.
        ContentValues data = new ContentValues();
        data.put(MediaStore.Video.Media.DATA, file.getPath());
        data.put(MediaStore.Video.Media.DATE_ADDED, dateAddedSeconds);
        resolver.update(uri, data, null, null);
        // Gives the path the given duration and no preparation delay, so prepareAsync on it
        // completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Answers the activity's last permission prompt, as the user would.
     */
    public static void answerStoragePrompt(Activity activity, boolean grant) {
        Intent prompt = shadowOf(activity).peekNextStartedActivity();
        // When the request was recorded as a started activity, it is popped so that the next peek
        // sees what the app itself starts.
        if (prompt != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        // Requires an earlier permission request by this activity; the application's shadow grants
        // or denies the same permissions, so later checks agree with the delivered result.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permissions);
        else shadowOf(activity.getApplication()).denyPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivered with the request's own code, so the activity's handler can match it to its
        // request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
    }

    /**
     * Grants both storage permissions up front, for runs that never show a prompt.
     */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main thread, and lets background work (AsyncTask, timers) finish, until the
     * condition holds or 10 s have passed.
     */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline: each pass idles the looper, checks the condition, then sleeps 10
        // ms so background threads can progress; returns false after 10 s without the condition.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * The texts of each row of a list, those of one row joined by " - ".
     */
    public static List<String> rows(ViewGroup list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Only attached children are read, so rows scrolled out of view are absent; every id
            // must name a TextView in each row, e.g. two ids with the texts Movies and 2 give
            // Movies - 2.
            for (int id : textIds) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            rows.add(String.join(" - ", texts));
        }
        return rows;
    }

    /**
     * Draws the decor view into a bitmap of its current size, so the window must already be laid
     * out; the PNG goes under the screenshot.dir property, or target/screenshots by default.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
