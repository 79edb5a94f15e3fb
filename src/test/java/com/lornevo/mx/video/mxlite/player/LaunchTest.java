/*
 * Drives the app's first start end to end under Robolectric. Three videos are registered through
 * Host, and the storage request from Splash is granted. The test then follows the started intent
 * into MainActivity and checks the folder list built from those videos. Host.runUntil bridges the
 * two asynchronous waits: first for Splash to start the next screen, then for the folder list to
 * appear.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedSplashOpensMainListingMediaStoreFoldersWithCounts() throws Exception {
        Host.addVideo("Movies", "a.mp4", 1_700_000_000L, 60_000, 1000);
        Host.addVideo("Movies", "b.mp4", 1_700_000_100L, 60_000, 1000);
        Host.addVideo("DCIM/Camera", "c.mp4", 1_700_000_200L, 60_000, 1000);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash asks under request code 12, the same code LibraryTest expects when MainActivity
        // asks again for READ_EXTERNAL_STORAGE.
        assertEquals(12, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        Host.answerStoragePrompt(splash, true);
        assertTrue(Host.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.rv_folders) != null));
        // Each folder is labelled by the last segment of its directory, so DCIM/Camera shows as
        // Camera; the count reads Video for one and Videos for two.
        assertEquals(Arrays.asList("Camera - 1 Video", "Movies - 2 Videos"),
                Host.rows(main.findViewById(R.id.rv_folders), R.id.tv_folder_name, R.id.tv_total_videos));
    }
}
