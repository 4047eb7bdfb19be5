// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAdView: the asset views the app sets and
// reads (NativeAdView holds them).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
