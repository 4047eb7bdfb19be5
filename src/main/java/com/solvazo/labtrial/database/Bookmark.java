/*
 * Holds values fixed at construction, with getters only; AlbumWebView builds one per history visit
 * and RecordListAdapter shows its title and URL.
 */
package com.solvazo.labtrial.database;

/**
 * A bookmark or history row: a page title, its URL and the time in milliseconds it was saved.
 */
public class Bookmark {
    private String title;
    private String url;
    private long time;

    public Bookmark(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
