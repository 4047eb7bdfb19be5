// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAdView: the asset views the app sets and
// reads (NativeAdView holds them).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public final class UnifiedNativeAdView extends NativeAdView {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in has no ad to register clicks and impressions for. */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
