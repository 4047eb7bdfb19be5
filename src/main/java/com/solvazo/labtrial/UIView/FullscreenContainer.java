/*
 * Fills with black behind a fullscreen page view and swallows every touch its children leave
 * unhandled.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black frame over the whole window that holds a page's fullscreen (custom) view. It keeps touches
 * from reaching the views beneath it.
 */
public class FullscreenContainer extends FrameLayout {

    public FullscreenContainer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event, so touches on the black area never fall through.
        return true;
    }
}
