package app.ads;

import b.s.y;

import c.c.b.a.a.b_2;

public class InterstitialListener extends b_2 {

    public final AdManager manager;

    public InterstitialListener(AdManager manager){
        this.manager = manager;
    }

    @Override
    public void e() {
    }

    @Override
    public void a() {
        // Both a() and a(int) drop the ad and reset y.k. Only a() reloads at once, while a(int)
        // counts toward the two-failure limit.
        manager.interstitialAd = null;
        manager.loadInterstitial();
        y.k=0;
    }

    @Override
    public void a(int errorCode) {
        manager.interstitialAd = null;
        manager.failedLoads++;
        y.k=0;
    }

    @Override
    public void d() {
        // Clearing the count allows loads again after earlier failures.
        manager.failedLoads=0;
    }
}
