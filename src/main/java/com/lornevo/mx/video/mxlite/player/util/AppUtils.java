/*
 * Static helpers used across the app: the default shared preferences behind the brightness and
 * video-flag settings, and the text formatting that MediaScanner applies to each video's size,
 * date and duration.
 */
package com.lornevo.mx.video.mxlite.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own helpers: saved settings and the texts shown for sizes, dates and durations.
 */
public class AppUtils {

    /**
     * Counts the taps that may end in an interstitial. AdManager shows a loaded one from 4 on.
     */
    public static int interstitialClicks;

    /**
     * The player brightness saved under "brightness11", or 101 when none is saved.
     */
    public static float getSavedBrightness(Context context) {
        return getPreferences(context).getFloat("brightness11", 101);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A size text: 1536 bytes gives "1.5 KiB", or "1.5 kB" in SI units (powers of 1000).
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Below one unit the exact count shows, e.g. 1023 B in binary units.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes: 3500000 in binary units gives a log
        // ratio of about 2.17, so exp is 2, the prefix is Mi, and 3500000/1048576 formats as 3.3
        // MiB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * A date text such as "05 Mar 2024, 14:30" from epoch milliseconds.
     */
    public static String formatDate(long millis) {
        // A new formatter is made on each call, in the default time zone.
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * A duration text from milliseconds: "mm:ss", or "h:mm:ss" from one hour up.
     */
    public static String formatDuration(String millis) {
        // Truncates to whole seconds and throws NumberFormatException on non-numeric text; 3725000
        // gives 1:02:05 and 95000 gives 01:35.
        long totalSeconds = Long.parseLong(millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) throw new NullPointerException(message);
    }

    /**
     * Stores the flag for a video id, as after the video is played.
     */
    public static void saveVideoFlag(Context context, boolean flag, String videoId) {
        // The video id itself is the preference key; apply writes in the background.
        getPreferences(context).edit().putBoolean(videoId, flag).apply();
    }
}
