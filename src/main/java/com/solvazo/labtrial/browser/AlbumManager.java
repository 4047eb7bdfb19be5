/*
 * Every method locks on the class, so calls from different threads are serialized; the list order
 * is the switcher order.
 */
package com.solvazo.labtrial.browser;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The open albums, in switcher order. Static, so the tabs outlive a recreated activity.
 */
public class AlbumManager {
    private static List<Album> albums = new ArrayList<>();

    public static synchronized void addAlbum(Album album) {
        albums.add(album);
    }

    /** Puts the album in the place of the one at index, as its card takes that card's place. */
    public static synchronized void setAlbum(Album album, int index) {
        // The index must lie within the list, or List.set throws.
        albums.set(index, album);
    }

    /** Adds the album at index; the album there and those after it move one place on. */
    public static synchronized void insertAlbum(Album album, int index) {
        albums.add(index, album);
    }

    public static synchronized int indexOf(Album album) {
        return albums.indexOf(album);
    }

    /**
     * Returns the live list, not a copy, so changes through it alter the manager's list without
     * its lock.
     */
    public static synchronized List<Album> getAlbums() {
        return albums;
    }

    public static synchronized int getAlbumCount() {
        return albums.size();
    }

    public static synchronized Album getAlbum(int index) {
        return albums.get(index);
    }

    /** Destroys every web album and forgets them all. */
    public static synchronized void destroyAll() {
        // Only WebView albums are destroyed; other albums are simply dropped from the list.
        for (Album album : albums) {
            if (album instanceof WebView) {
                ((WebView) album).destroy();
            }
        }
        albums.clear();
    }
}
