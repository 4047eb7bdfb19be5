/*
 * Lets a non-web layout take part in the tab list: it carries the flag that tells its kind and a
 * switcher card, whose listener comes later through setBrowserController.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvazo.labtrial.browser.Album;
import com.solvazo.labtrial.browser.BrowserController;

/**
 * Root of the home and record_list layouts: an album that is not a web page. Its flag tells which
 * one it is (256 bookmarks, 257 history, 258 home).
 */
public class NinjaRelativeLayout extends RelativeLayout implements Album {
    private int flag = 0;
    private AlbumItemView albumItemView;

    public NinjaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The card starts without a listener; the controller arrives through setBrowserController.
        albumItemView = new AlbumItemView(context, this, null);
    }

    public void setBrowserController(BrowserController browserController) {
        albumItemView.setListener(browserController);
    }

    /**
     * Callers read this to tell which of the non-web layouts this album is.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public View getAlbumView() {
        return albumItemView.getView();
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        albumItemView.setCover(bitmap);
    }

    @Override
    public void setAlbumTitle(String title) {
        albumItemView.setTitle(title);
    }

    /**
     * Nothing to pause or resume: this layout has no page or media.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
