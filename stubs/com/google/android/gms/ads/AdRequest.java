// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads): it serves no
// ad; every load made with a request reports ERROR_CODE_NO_FILL to its listener.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Reports "no fill" later on the main thread, as the SDK answers a load asynchronously. */
    static void reportNoFill(final AdListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.getAdListener();
                if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** The listener is read when the answer arrives, so one set after loadAd still hears it. */
    interface AdListenerSource {
        AdListener getAdListener();
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
