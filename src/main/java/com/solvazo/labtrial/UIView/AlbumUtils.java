/*
 * Static helpers with no state, each working only on the view or context it is given. captureView
 * renders a view into a new bitmap, applySettings turns on the WebView features pages need, and
 * the rest read sizes and resources from the context.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * View helpers for albums: cover and screenshot capture, web settings and window sizes.
 */
public class AlbumUtils {

    /**
     * Draws the view into a width x height bitmap, scaled so the view's width fills it. With scroll
     * set, the part scrolled into sight is drawn, else the view from its top. A size of 0 takes the
     * view's own size.
     */
    public static Bitmap captureView(View view, float width, float height, boolean scroll, Bitmap.Config config) {
        // A size of 0 or less falls back to the view's own size, and Math.max keeps the bitmap at
        // least 1x1, because createBitmap rejects a zero dimension, as for a view not yet laid
        // out.
        int bitmapWidth = Math.max(1, (int) (width > 0 ? width : view.getWidth()));
        int bitmapHeight = Math.max(1, (int) (height > 0 ? height : view.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
        // Pre-filled white so transparent parts of the view come out white rather than clear.
        bitmap.eraseColor(Color.WHITE);

        Canvas canvas = new Canvas(bitmap);
        if (view.getWidth() > 0) {
            // Only width sets the scale, and both axes use it: a 1080 px wide view drawn into a
            // 540 x 300 bitmap scales by 0.5, so the top 600 px of the view fit and the rest is
            // cut off.
            float scale = bitmapWidth / (float) view.getWidth();
            canvas.scale(scale, scale);
        }
        if (scroll) {
            // The translate comes after the scale, so the scroll offsets stay in view pixels.
            canvas.translate(-view.getScrollX(), -view.getScrollY());
        }
        view.draw(canvas);
        return bitmap;
    }

    public static void applySettings(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        // The page is laid out at its own viewport width and then zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name; 0 when that resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
