package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the Mobile Ads SDK (no SDK here). No ad ever fills: every load reports
 * onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main thread. Only a test's own call to
 * setTestFill makes loads fill.
 */
public class MobileAds {
    static UnifiedNativeAd fill;

    /**
     * Does nothing here, unlike the SDK's initialization.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    /** For tests only: a non-null ad makes every load fill, native loads with this ad. */
    public static void setTestFill(UnifiedNativeAd nativeAd) {
        fill = nativeAd;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
