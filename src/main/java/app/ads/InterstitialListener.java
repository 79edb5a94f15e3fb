package app.ads;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.google.android.gms.ads.AdListener;

public class InterstitialListener extends AdListener {

    public final AdManager manager;

    public InterstitialListener(AdManager manager){
        this.manager = manager;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
        // Both onAdClosed() and onAdFailedToLoad(int) drop the ad and reset
        // AppUtils.interstitialClicks. Only onAdClosed() reloads at once, while
        // onAdFailedToLoad(int) counts toward the two-failure limit.
        manager.interstitialAd = null;
        manager.loadInterstitial();
        AppUtils.interstitialClicks=0;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        manager.interstitialAd = null;
        manager.failedLoads++;
        AppUtils.interstitialClicks=0;
    }

    @Override
    public void onAdLoaded() {
        // Clearing the count allows loads again after earlier failures.
        manager.failedLoads=0;
    }
}
