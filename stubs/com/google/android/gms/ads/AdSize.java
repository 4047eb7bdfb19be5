// Stand-in for the Google Mobile Ads SDK's AdSize: the sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no dimensions, unlike the SDK's 320x50 banner and 300x250 rectangle.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
