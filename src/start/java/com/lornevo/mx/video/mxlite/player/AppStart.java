/*
 * Runs the launch path end to end. It registers three videos, creates Splash and grants its
 * storage prompt, then builds MainActivity from the intent Splash starts. It waits until the
 * folder list has rows, then prints them and takes a screenshot.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app in Robolectric from its launcher, Splash, doing only the
 * host's part (Host), and follows the activities the app starts. It prints what the main screen
 * lists and writes a screenshot of each screen it reaches under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Dates are in seconds, durations in milliseconds and sizes in bytes; clip is the newest,
        // so its folder is listed first.
        Host.addVideo("Movies", "holiday.mp4", 1_700_000_000L, 95_000, 3_500_000);
        Host.addVideo("Movies", "birthday.mp4", 1_700_100_000L, 3_725_000, 12_000_000);
        Host.addVideo("DCIM/Camera", "clip.mp4", 1_700_200_000L, 12_000, 800_000);

        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("screenshot " + Host.screenshot(splash, "splash"));
        Host.answerStoragePrompt(splash, true);
        // Splash starts its next activity later, so the loop runs until an intent appears; peek
        // leaves it queued for the get below.
        Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();

        // Built from Splash's own intent, so its extras reach MainActivity as they would on a
        // device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The list is waited on until it has at least one laid-out row before it is read.
        Host.runUntil(() -> main.findViewById(R.id.rv_folders) != null
                && ((ViewGroup) main.findViewById(R.id.rv_folders)).getChildCount() > 0);
        System.out.println(main.getSupportActionBar().getTitle() + ":");
        for (String row : Host.rows(main.findViewById(R.id.rv_folders), R.id.tv_folder_name, R.id.tv_total_videos)) {
            System.out.println("  " + row);
        }
        System.out.println("screenshot " + Host.screenshot(main, "main"));
    }
}
