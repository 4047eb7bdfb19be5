// Stand-in for the Google Mobile Ads SDK's NativeAdView (base of the app install and content ad
// views): it holds the asset views a layout registers and stays as the layout draws it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in has no ad to register clicks and impressions for. */
    public void setNativeAd(NativeAd ad) {
    }
}
