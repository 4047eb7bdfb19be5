// Stand-in for com.rating.dialog.lib.RatingDialog: an AlertDialog builder whose rate button
// opens the app's store page, or, in mode 1 and for a rating under 4 stars, mails the feedback
// address. The stars are the first RatingBar in the view given to setView.
package com.rating.dialog.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

public class RatingDialog {
    // Mode in which a low rating mails the feedback address instead of opening the store.
    private static final int MODE_MAIL_LOW_RATING = 1;
    private static final float LOW_RATING = 4;

    public static class Builder extends AlertDialog.Builder {
        private String packageName;
        private String rateText;
        private String email;
        private int mode;
        private View view;

        public Builder(Context context) {
            super(context);
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setRateText(String rateText) {
            this.rateText = rateText;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        @Override
        public Builder setView(View view) {
            this.view = view;
            super.setView(view);
            return this;
        }

        @Override
        public AlertDialog create() {
            setPositiveButton(rateText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RatingBar stars = findRatingBar(view);
                    Intent intent;
                    if (mode == MODE_MAIL_LOW_RATING && stars != null && stars.getRating() < LOW_RATING) {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
            return super.create();
        }

        private static RatingBar findRatingBar(View view) {
            if (view instanceof RatingBar) return (RatingBar) view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    RatingBar found = findRatingBar(((ViewGroup) view).getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }
    }
}
