// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loadAd reports "no fill" to the
// listener, so show() never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd implements AdRequest.AdListenerSource {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the SDK's loadAd throws unless an ad unit id was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.reportNoFill(this);
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
