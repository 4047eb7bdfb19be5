/*
 * Lets the tab list treat web pages and plain layouts alike: each gives a card, takes its cover
 * and title, and pauses and resumes.
 */
package com.solvazo.labtrial.browser;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One tab ("album"): a web page or a home/record layout. Its card in the switcher is the view that
 * getAlbumView returns.
 */
public interface Album {
    View getAlbumView();

    void setAlbumCover(Bitmap bitmap);

    void setAlbumTitle(String title);

    void pause();

    void resume();
}
