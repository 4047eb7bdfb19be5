/*
 * Single callback: the host puts the current album into the frame it is handed.
 */
package com.solvazo.labtrial.UIView;

import android.widget.FrameLayout;

/**
 * Host of the page fragment: shows the current album in the fragment's content frame.
 */
public interface AlbumPageListener {
    void showContent(FrameLayout frame);
}
