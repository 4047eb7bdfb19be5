/*
 * Stores each download task as one row in a single SQLite table, written through DownloadTask's
 * toContentValues and read through its readFromCursor. insert adds rows, while update and delete
 * match them by downloadId. Every lookup goes through find, which orders by the autoincrement row
 * id, so results come in insert order. Where one task is wanted and several rows match, the oldest
 * is returned.
 */
package downloader.asdlibs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import downloader.asdlibs.database.keys.DownloadColumns;
import downloader.asdlibs.database.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The download rows, one per task, with the columns that DownloadTask writes and reads. Tasks are
 * found by their downloadId (DownloadTask.computeTaskId).
 */
public class TaskStore extends SQLiteOpenHelper {
    private static final String TABLE = "tasks";

    public TaskStore(Context context) {
        super(context, "download_tasks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names must match the keys DownloadTask writes and reads, and several come from
        // DownloadColumns so that both sides share them. downloadId has no unique constraint, so
        // uniqueness rests on callers such as DownloadManager.add deleting first.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DownloadColumns.downloadId + " INTEGER, name TEXT, size INTEGER, state INTEGER, "
                + "url TEXT, " + DownloadColumns.urlSite + " TEXT, percent INTEGER, chunks INTEGER, "
                + "notify INTEGER, resumable INTEGER, save_address TEXT, save_address1 TEXT, "
                + "extension TEXT, priority INTEGER, " + DownloadColumns.type + " TEXT, "
                + DownloadColumns.desc + " TEXT, " + DownloadColumns.urlImage + " TEXT, "
                + DownloadColumns.title + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new task and gives it its row id.
     */
    public void insert(DownloadTask task) {
        // The row id from insert is cast to int. A failed insert gives -1.
        task.rowId = (int) getWritableDatabase().insert(TABLE, null, task.toContentValues());
    }

    public void update(DownloadTask task) {
        // Every row with this downloadId gets the same values.
        getWritableDatabase().update(TABLE, task.toContentValues(), DownloadColumns.downloadId + " = ?",
                new String[]{String.valueOf(task.computeTaskId())});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, DownloadColumns.downloadId + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * null when no task has this id.
     */
    public DownloadTask getTask(int id) {
        // If several rows share the id, the one inserted first is returned.
        List<DownloadTask> tasks = find(DownloadColumns.downloadId + " = ?", String.valueOf(id));
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * In the order they were added.
     */
    public List<DownloadTask> findByType(String type) {
        return find(DownloadColumns.type + " = ?", type);
    }

    public List<DownloadTask> findByState(int state) {
        return find("state = ?", String.valueOf(state));
    }

    public DownloadTask findByUrl(String url, String savePath) {
        // savePath is compared with the save_address1 column, so the same URL saved to another
        // folder counts as a different task.
        List<DownloadTask> tasks = find("url = ? AND save_address1 = ?", url, savePath);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    private List<DownloadTask> find(String selection, String... args) {
        List<DownloadTask> tasks = new ArrayList<>();
        // Ordering by id, the autoincrement key, returns rows oldest first.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                // A fresh task per row; readFromCursor fills its fields from the current row.
                DownloadTask task = new DownloadTask();
                task.readFromCursor(c);
                tasks.add(task);
            }
        } finally {
            // Closed in finally, even when readFromCursor throws.
            c.close();
        }
        return tasks;
    }
}
