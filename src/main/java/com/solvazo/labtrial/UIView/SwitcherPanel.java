/*
 * Tracks one status, starting COLLAPSED, and turns toggle calls into cover moves followed by a
 * listener call. The move is a translationY on child 1, so layout is untouched and collapsing
 * resets it to 0.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tab switcher under the content. Child 0 is the switcher (tab cards and buttons); child 1,
 * the cover (the main view), lies over it. Expanding moves the cover down until the switcher's
 * views show; collapsing moves it back.
 */
public class SwitcherPanel extends FrameLayout {

    public enum PanelStatus {
        EXPANDED,
        COLLAPSED
    }

    public interface SwitcherStatusListener {
        void onExpanded();

        void onFling();

        void onCollapsed();
    }

    private PanelStatus status = PanelStatus.COLLAPSED;
    private SwitcherStatusListener statusListener;

    public SwitcherPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelStatus getStatus() {
        return status;
    }

    public void setStatusListener(SwitcherStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /** The cover slides by the switcher's own height, so no cover height is kept. */
    public void setCoverHeight(float coverHeight) {
    }

    /** The cover slides by the switcher's own height, so no panel height is kept. */
    public void setPanelHeight(int panelHeight) {
    }

    public void toggle() {
        if (status == PanelStatus.EXPANDED) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        status = PanelStatus.EXPANDED;
        // The distance is measured now, so expanding before layout finds bottoms of 0 and leaves
        // the cover in place.
        slideCover(switcherHeight());
        // The listener hears after the cover has moved; a missing listener is skipped.
        if (statusListener != null) {
            statusListener.onExpanded();
        }
    }

    public void collapse() {
        status = PanelStatus.COLLAPSED;
        slideCover(0);
        if (statusListener != null) {
            statusListener.onCollapsed();
        }
    }

    private void slideCover(float offset) {
        // A panel with fewer than two children has no cover, and the slide does nothing.
        View cover = getChildAt(1);
        if (cover != null) {
            cover.setTranslationY(offset);
        }
    }

    /** The bottom of the switcher's lowest view. */
    private int switcherHeight() {
        View switcher = getChildAt(0);
        if (!(switcher instanceof ViewGroup)) {
            // A single view counts by its height; no child at all gives 0.
            return switcher == null ? 0 : switcher.getHeight();
        }
        int height = 0;
        ViewGroup group = (ViewGroup) switcher;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Bottoms are in the switcher's coordinates, so with children ending at 120 and 300
            // the cover moves 300 px.
            height = Math.max(height, group.getChildAt(i).getBottom());
        }
        return height;
    }
}
