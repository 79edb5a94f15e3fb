/*
 * Checks how MainActivity and AdManager handle ads under controlled fill. Each test sets what an
 * ad request returns, drives the screens through LibraryTest helpers, and idles the main looper so
 * the ad callbacks run. Each test starts with a cleared AdManager and one video, so there is a
 * folder to open.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import app.ads.AdManager;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AdsTest {

    /**
     * A solid red icon, so the test can recognize it by color in the rendered ad.
     */
    static final NativeAd.Image ICON = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(Color.RED);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The app's statics outlive one test in the same sandbox.
        AdManager.instance = null;
        Host.addVideo("Movies", "a.mp4", 1_700_000_000L, 1_000, 100);
    }

    @After
    public void noFill() {
        // With no fill set, ad loads fail; the failed-loads test relies on this.
        MobileAds.setTestFill(null);
    }

    static void idle() {
        // Runs the queued main-looper work, where the ad load callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShowsInPlaceOfItsPlaceholderOnceAnAdLoads() throws Exception {
        // Any fill works here, since only whether a banner loads matters: the ad view shows and
        // the placeholder text hides.
        MobileAds.setTestFill(new UnifiedNativeAd("h", null, null, null, null, null));
        MainActivity main = LibraryTest.openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtAdsText).getVisibility());
    }

    @Test
    public void listScreensShowALoadedInterstitialFromTheFourthOpenThenReload() throws Exception {
        MobileAds.setTestFill(new UnifiedNativeAd("h", null, null, null, null, null));
        MainActivity main = LibraryTest.openMain();
        LibraryTest.openFolder(main, 0);
        idle();
        AdManager manager = AdManager.getInstance(main);
        InterstitialAd first = manager.interstitialAd;
        assertTrue(first.isLoaded());
        for (int opens = 2; opens <= 3; opens++) {
            LibraryTest.openFolder(main, 0);
            idle();
            assertSame(first, manager.interstitialAd);
            assertEquals(opens, AppUtils.interstitialClicks);
        }
        LibraryTest.openFolder(main, 0);
        idle();
        // Showing consumes the first ad, so it is no longer loaded.
        assertFalse(first.isLoaded());
        assertNotSame(first, manager.interstitialAd);
        assertTrue(manager.interstitialAd.isLoaded());
        assertEquals(0, AppUtils.interstitialClicks);
    }

    @Test
    public void afterTwoFailedInterstitialLoadsOneRequestIsSkippedThenLoadsResume() {
        AdManager manager = AdManager.getInstance(RuntimeEnvironment.getApplication());
        manager.showInterstitial();
        idle();
        manager.showInterstitial();
        idle();
        // Two calls without fill fail twice. The third call then skips its request, leaving no ad
        // and the count back at 0, and the fourth call loads again.
        assertEquals(2, manager.failedLoads);
        MobileAds.setTestFill(new UnifiedNativeAd("h", null, null, null, null, null));
        manager.showInterstitial();
        // The skipped request leaves no ad object at all, even though fill is now available.
        assertNull(manager.interstitialAd);
        assertEquals(0, manager.failedLoads);

        manager.showInterstitial();
        idle();
        assertTrue(manager.interstitialAd.isLoaded());
    }

    @Test
    public void exitWithALoadedInterstitialShowsItThenTheExitScreen() throws Exception {
        MobileAds.setTestFill(new UnifiedNativeAd("h", null, null, null, null, null));
        MainActivity main = LibraryTest.openMain();
        main.onBackPressed();
        // Exit with a loaded interstitial does not finish at once: a dialog without the exit
        // button shows, and the activity finishes only 1200 ms later.
        main.exitDialog.findViewById(R.id.btnExit).performClick();
        idle();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnExit) == null);
        // Advances the looper clock by 1200 ms so that the delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitDialogShowsANativeAdWithItsOptionalAssets() throws Exception {
        // Full assets come first, then a fill with no icon, rating or advertiser, whose views must
        // be hidden.
        MobileAds.setTestFill(new UnifiedNativeAd("Headline", "Body", "Install", ICON, 4.5, "Advertiser"));
        View ad = nativeAd(LibraryTest.openMain());
        assertEquals("Headline", LibraryTest.text(ad, R.id.ad_headline));
        assertEquals("Body", LibraryTest.text(ad, R.id.ad_body));
        assertEquals("Install", LibraryTest.text(ad, R.id.ad_call_to_action));
        assertEquals(Color.RED, ((ColorDrawable) ((ImageView) ad.findViewById(R.id.ad_icon)).getDrawable()).getColor());
        // A delta of 0 requires the float rating to come back exactly.
        assertEquals(4.5f, ((RatingBar) ad.findViewById(R.id.ad_stars)).getRating(), 0);
        assertEquals("Advertiser", LibraryTest.text(ad, R.id.ad_advertiser));

        MobileAds.setTestFill(new UnifiedNativeAd("Headline", "Body", "Install", null, null, null));
        ad = nativeAd(LibraryTest.openMain());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_icon).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_stars).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_advertiser).getVisibility());
    }

    /**
     * Opens the exit dialog with back and returns the single view placed in its ad container.
     */
    static View nativeAd(MainActivity main) {
        main.onBackPressed();
        ViewGroup container = main.exitDialog.findViewById(R.id.framAdsContainer);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }
}
