/*
 * Wraps a list row whose root is a NativeContentAdView. When the holder is created, it registers
 * the headline, image, body, call-to-action, logo and advertiser children with that ad view.
 */
package com.solvazo.labtrial.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvazo.labtrial.R;
import com.google.android.gms.ads.formats.NativeContentAdView;

class ContentAdHolder extends RecyclerView.ViewHolder {

    public ContentAdHolder(View v) {
        super(v);
        // Throws ClassCastException if the inflated root is not a content ad view.
        NativeContentAdView adView = (NativeContentAdView) v;

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
    }
}
