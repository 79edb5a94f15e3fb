package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in for the Mobile Ads SDK (no SDK here): a native ad's image asset. */
public class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
