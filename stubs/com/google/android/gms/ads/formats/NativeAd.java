// Stand-in for the Google Mobile Ads SDK's NativeAd (base of the native ad formats, none of which
// the stand-in ever loads).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
