package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import b.s.y;

import c.c.b.a.a.b_2;
import c.c.b.a.a.d_2;
import c.c.b.a.a.h;
import c.c.b.a.f.a.z32;

import com.google.android.gms.ads.AdView;
import com.lornevo.mx.video.mxlite.player.R;

public class AdManager {

    /**
     * volatile makes a fully constructed instance visible to other threads under double-checked
     * locking.
     */
    public static volatile AdManager instance;

    /**
     * Set only by the first getInstance call. Contexts passed in later calls are ignored.
     */
    public static Context appContext;

    public int failedLoads;

    public h interstitialAd;

    public AdManager() {
        failedLoads = 0;
    }

    /**
     * textView may be null. The adView is made visible only once the listener's d() fires.
     */
    public void loadBannerAd(final AdView adView, final TextView textView){

        d_2.a_2 adBuilderBan = new d_2.a_2();
        adBuilderBan.a.a("YOUR_TEST_DEVICE_ID");
        String android_id_ban = appContext.getResources().getString(R.string.test_device_ID);
        adBuilderBan.a.a(android_id_ban);

        d_2 adRequestBan = adBuilderBan.a();
        adView.a(adRequestBan);

        adView.setAdListener(new b_2() {
            @Override
            public void d() {
                // Code to be executed when an ad finishes loading.
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    public void showInterstitial(){
        // Shows the ad only when it reports ready and y.k is at least 4. If there is no ad, or it
        // is not ready, a load is started instead.
        if(interstitialAd != null && interstitialAd.a.b()){


            if(y.k >= 4) {

                interstitialAd.a.c();

            }

        } else {
            loadInterstitial();
        }

    }

    public void loadInterstitial(){
        // After two failures no further loads are attempted, until InterstitialListener.d() resets
        // the count.
        if(failedLoads <2) {

            // Only one ad object exists at a time. The listener nulls it so the next call builds a
            // fresh one.
            if (interstitialAd == null) {

                interstitialAd = new h(appContext);
                String unitId = appContext.getResources().getString(R.string.interstitial_ad_unit_id);
                interstitialAd.a(unitId);
                interstitialAd.a(new InterstitialListener(this));

                String appId = appContext.getResources().getString(R.string.adsappid);
                // Runs for every new ad object, before its request is sent.
                z32.a().a(appContext, appId, null);

                d_2.a_2 adBuilder = new d_2.a_2();
                adBuilder.a.n = "android_studio:ad_template";
                String android_id = appContext.getResources().getString(R.string.test_device_ID);
                adBuilder.a.a(android_id);

                d_2 adRequest = adBuilder.a();
                interstitialAd.a.a(adRequest.a);

            }

        }
    }


    /**
     * Only the first caller's context is kept, even if later callers pass a different one.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    appContext = context;
                }
            }
        }
        return instance;
    }
}
