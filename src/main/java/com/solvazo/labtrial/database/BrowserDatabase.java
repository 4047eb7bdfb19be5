/*
 * Stores the browser's bookmarks, visit history and home-screen items in three tables of one
 * SQLite file. Every query and write goes through the database field that open or prepare sets, so
 * no other method works before one of them has run. History rows are matched by URL through
 * exists, and addHistory uses that check to choose between an update and an insert. The limit
 * helpers trim history and bookmarks by their time column. Reads turn cursor rows into Bookmark or
 * SearchEntry objects by column index, so each SELECT list must follow the constructor's argument
 * order.
 */
package com.solvazo.labtrial.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvazo.labtrial.UIView.SearchEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks, history and home items in one SQLite database. History keeps one row per URL with
 * the time of the last visit and the number of visits. Call open before any other method and
 * close when done.
 */
public class BrowserDatabase extends SQLiteOpenHelper {
    /**
     * The name and version go to SQLiteOpenHelper, which calls onUpgrade when the stored version
     * is lower than this one.
     */
    private static final String DATABASE_NAME = "browser.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_HOME = "home";

    /**
     * Null until open or prepare runs, and every query and write below reads it.
     */
    private SQLiteDatabase database;

    public BrowserDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a key or a unique constraint. addBookmark can store the same URL twice, and
        // isBookmarked and removeBookmark then match all such rows.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (title TEXT, url TEXT, time INTEGER)");
        // visits counts the visits to one URL. addHistory keeps one row per URL by checking exists
        // before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (title TEXT, url TEXT, time INTEGER, visits INTEGER)");
        // SearchEntry's label is the icon file name and its type the item's position.
        db.execSQL("CREATE TABLE " + TABLE_HOME + " (title TEXT, url TEXT, icon TEXT, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * writable picks getWritableDatabase over getReadableDatabase. The result replaces the
     * database field that every other method uses.
     */
    public void open(boolean writable) {
        database = writable ? getWritableDatabase() : getReadableDatabase();
    }

    /**
     * Readies a database opened for reading for the writes that follow (the limit calls).
     */
    public void prepare() {
        database = getWritableDatabase();
    }

    public boolean existsInHome(String url) {
        return exists(TABLE_HOME, url);
    }

    public List<SearchEntry> getHomeItems() {
        List<SearchEntry> list = new ArrayList<>();
        // Items come back sorted by their stored position, the value a SearchEntry carries as its
        // type.
        Cursor cursor = database.rawQuery("SELECT title, url, icon, position FROM " + TABLE_HOME + " ORDER BY position", null);
        while (cursor.moveToNext()) {
            // Column indexes follow the SELECT list: 0 is title, 1 url, 2 icon and 3 position.
            list.add(new SearchEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        }
        // The cursor is closed after the loop, and the returned list does not depend on it.
        cursor.close();
        return list;
    }

    public boolean addHomeItem(SearchEntry entry) {
        ContentValues values = new ContentValues();
        values.put("title", entry.getTitle());
        values.put("url", entry.getUrl());
        values.put("icon", entry.getLabel());
        values.put("position", entry.getType());
        // insert returns -1 when the row could not be written, so false means nothing was added.
        return database.insert(TABLE_HOME, null, values) != -1;
    }

    public boolean isBookmarked(String url) {
        return exists(TABLE_BOOKMARKS, url);
    }

    public void addBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", bookmark.getTitle());
        values.put("url", bookmark.getUrl());
        values.put("time", bookmark.getTime());
        database.insert(TABLE_BOOKMARKS, null, values);
    }

    public void removeBookmark(String url) {
        // Removes every bookmark row with exactly this URL, duplicates included.
        database.delete(TABLE_BOOKMARKS, "url = ?", new String[]{url});
    }

    public List<Bookmark> getBookmarks() {
        // Newest bookmark first, ordered by the time saved with it.
        return readBookmarks("SELECT title, url, time FROM " + TABLE_BOOKMARKS + " ORDER BY time DESC");
    }

    /**
     * Records a visit: a new URL gets a row with one visit, a known one its new title, time and
     * one more visit.
     */
    public void addHistory(Bookmark visit) {
        // The check runs first so that each URL keeps a single row. The UPDATE then changes the
        // row that has that URL.
        if (exists(TABLE_HISTORY, visit.getUrl())) {
            // visits = visits + 1 is computed in SQL, so the count rises without being read first.
            // For example, a row at 3 visits becomes 4 and takes the new title and time.
            database.execSQL("UPDATE " + TABLE_HISTORY + " SET title = ?, time = ?, visits = visits + 1 WHERE url = ?",
                    new Object[]{visit.getTitle(), visit.getTime(), visit.getUrl()});
        } else {
            ContentValues values = new ContentValues();
            values.put("title", visit.getTitle());
            values.put("url", visit.getUrl());
            values.put("time", visit.getTime());
            values.put("visits", 1);
            database.insert(TABLE_HISTORY, null, values);
        }
    }

    /**
     * Newest visit first.
     */
    public List<Bookmark> getHistory() {
        return readBookmarks("SELECT title, url, time FROM " + TABLE_HISTORY + " ORDER BY time DESC");
    }

    /**
     * The n most visited pages; each entry's type is its visit count.
     */
    public List<SearchEntry> getTopSites(int n) {
        // Ties in visit count go to the later visit. readEntries binds n to the LIMIT, so n = 5
        // returns at most five rows.
        return readEntries("SELECT title, url, visits FROM " + TABLE_HISTORY + " ORDER BY visits DESC, time DESC LIMIT ?", n);
    }

    /**
     * The n most recently visited pages; each entry's type is its visit count.
     */
    public List<SearchEntry> getRecentHistory(int n) {
        return readEntries("SELECT title, url, visits FROM " + TABLE_HISTORY + " ORDER BY time DESC LIMIT ?", n);
    }

    /**
     * Keeps the n most recently visited pages and deletes the rest.
     */
    public void limitHistory(int n) {
        limit(TABLE_HISTORY, n);
    }

    /**
     * Keeps the n newest bookmarks and deletes the rest.
     */
    public void limitBookmarks(int n) {
        limit(TABLE_BOOKMARKS, n);
    }

    private boolean exists(String table, String url) {
        // SELECT 1 only tests whether a row exists. moveToFirst is true when at least one row
        // matched.
        Cursor cursor = database.rawQuery("SELECT 1 FROM " + table + " WHERE url = ?", new String[]{url});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    private void limit(String table, int n) {
        // Deletes every row whose rowid is not among the n newest by time. For example, with 120
        // history rows and n = 100, the 20 oldest rows go, and n = 0 deletes them all. rowid is
        // SQLite's built-in row key.
        database.execSQL("DELETE FROM " + table + " WHERE rowid NOT IN (SELECT rowid FROM " + table + " ORDER BY time DESC LIMIT ?)", new Object[]{n});
    }

    /**
     * Reads title, url and time by index 0, 1 and 2, so each sql passed in must select them in
     * that order.
     */
    private List<Bookmark> readBookmarks(String sql) {
        List<Bookmark> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(new Bookmark(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        return list;
    }

    private List<SearchEntry> readEntries(String sql, int n) {
        List<SearchEntry> list = new ArrayList<>();
        // Binds n as the only argument, for the LIMIT ? in the caller's query.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(n)});
        while (cursor.moveToNext()) {
            // These entries have no icon. The third column, visits, becomes the entry's type.
            list.add(new SearchEntry(cursor.getString(0), cursor.getString(1), null, cursor.getInt(2)));
        }
        cursor.close();
        return list;
    }
}
