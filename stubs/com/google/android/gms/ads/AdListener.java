package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK (no SDK here): the ad callbacks the app overrides. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
