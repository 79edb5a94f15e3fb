package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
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

    public InterstitialAd interstitialAd;

    public AdManager() {
        failedLoads = 0;
    }

    /**
     * textView may be null. The adView is made visible only once the listener's onAdLoaded() fires.
     */
    public void loadBannerAd(final AdView adView, final TextView textView){

        AdRequest.Builder adBuilderBan = new AdRequest.Builder();
        adBuilderBan.addTestDevice("YOUR_TEST_DEVICE_ID");
        String android_id_ban = appContext.getResources().getString(R.string.test_device_ID);
        adBuilderBan.addTestDevice(android_id_ban);

        AdRequest adRequestBan = adBuilderBan.build();
        adView.loadAd(adRequestBan);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    public void showInterstitial(){
        // Shows the ad only when it reports ready and AppUtils.interstitialClicks is at least 4. If
        // there is no ad, or it is not ready, a load is started instead.
        if(interstitialAd != null && interstitialAd.isLoaded()){


            if(AppUtils.interstitialClicks >= 4) {

                interstitialAd.show();

            }

        } else {
            loadInterstitial();
        }

    }

    public void loadInterstitial(){
        // After two failures in a row this request is skipped and the count starts again.
        // InterstitialListener.onAdLoaded() also resets the count.
        if(failedLoads <2) {

            // Only one ad object exists at a time. The listener nulls it so the next call builds a
            // fresh one.
            if (interstitialAd == null) {

                interstitialAd = new InterstitialAd(appContext);
                String unitId = appContext.getResources().getString(R.string.interstitial_ad_unit_id);
                interstitialAd.setAdUnitId(unitId);
                interstitialAd.setAdListener(new InterstitialListener(this));

                String appId = appContext.getResources().getString(R.string.adsappid);
                // Runs for every new ad object, before its request is sent.
                MobileAds.initialize(appContext, appId);

                AdRequest.Builder adBuilder = new AdRequest.Builder();
                adBuilder.setRequestAgent("android_studio:ad_template");
                String android_id = appContext.getResources().getString(R.string.test_device_ID);
                adBuilder.addTestDevice(android_id);

                AdRequest adRequest = adBuilder.build();
                interstitialAd.loadAd(adRequest);

            }

        } else {
            failedLoads = 0;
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
