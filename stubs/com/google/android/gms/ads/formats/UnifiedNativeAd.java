package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Mobile Ads SDK (no SDK here): a native ad holding the assets a test gives it
 * (see MobileAds.setTestFill); icon, star rating and advertiser may be null.
 */
public class UnifiedNativeAd {
    private final String headline, body, callToAction, advertiser;
    private final NativeAd.Image icon;
    private final Double starRating;

    /**
     * This public constructor exists only in the stub; in the SDK the class is abstract and ads
     * come from loads.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon,
                           Double starRating, String advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.starRating = starRating;
        this.advertiser = advertiser;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
