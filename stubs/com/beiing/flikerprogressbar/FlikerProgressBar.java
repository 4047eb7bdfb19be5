// Stand-in for com.beiing.flikerprogressbar.FlikerProgressBar (the page load bar): a plain
// horizontal bar filled to its progress, 0 to 100. An ObjectAnimator drives its "progress".
package com.beiing.flikerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlikerProgressBar extends View {
    private static final int MAX_PROGRESS = 100;
    private final Paint paint = new Paint();
    private int progress;

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Draws only a gray track and blue fill, without the library bar's moving shine and progress
     * text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawRect(0, 0, getWidth() * progress / (float) MAX_PROGRESS, getHeight(), paint);
    }
}
