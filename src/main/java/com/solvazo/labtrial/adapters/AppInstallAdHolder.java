/*
 * Wraps a list row whose root view is a NativeAppInstallAdView. Once, at construction, it
 * registers each child view with that ad view, so the ads SDK knows which widget shows which
 * asset.
 */
package com.solvazo.labtrial.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvazo.labtrial.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

class AppInstallAdHolder extends RecyclerView.ViewHolder {

    public AppInstallAdHolder(View v) {
        super(v);
        // The cast throws ClassCastException if the row layout's root is any other view type.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) v;

        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
    }
}
