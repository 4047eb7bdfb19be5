/*
 * Stores each task's byte ranges in one SQLite table and creates them when a task is split.
 * createSegments divides totalSize evenly, and update saves a segment's progress through the
 * segment's own toContentValues. getSegments returns a task's segments by downloadId, sorted by
 * begin. DownloadManager.delete removes them one by one, together with their chunk files.
 */
package downloader.asdlibs.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.database.model.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * The byte ranges of each task, tied to it by its downloadId. A segment's chunk file is named by
 * the segment's id.
 */
public class SegmentStore extends SQLiteOpenHelper {
    private static final String TABLE = "segments";

    public SegmentStore(Context context) {
        super(context, "download_segments.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so ids are never reused after a delete and chunk file names stay
        // distinct.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, "
                + "begin INTEGER, end INTEGER, completed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Splits the task's totalSize into task.chunkCount ranges (begin and end inclusive, the last
     * one takes the rest) and stores them in one transaction, so their ids are consecutive.
     * A task that cannot resume gets one segment (and chunkCount 1), taken in one request; with
     * an unknown size (0 or less) its end is negative, up to the end of the stream.
     *
     * @return the id of the first new segment
     */
    public int createSegments(DownloadTask task) {
        SQLiteDatabase db = getWritableDatabase();
        if (!task.resumable || task.totalSize <= 0)
            task.chunkCount = 1;
        int count = task.chunkCount;
        // Integer division leaves a remainder. With totalSize 10 and 3 chunks, length is 3 and the
        // ranges are 0-2, 3-5 and 6-9, the last one taking the extra byte.
        long length = task.totalSize / count;
        int firstId = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < count; i++) {
                Segment segment = new Segment(task.computeTaskId());
                // i * length is long arithmetic because length is long.
                segment.begin = i * length;
                segment.end = i == count - 1 ? task.totalSize - 1 : segment.begin + length - 1;
                // insert returns the new row id as a long, which is cast to int for the segment
                // id. A value of -1 means the row failed.
                int id = (int) db.insert(TABLE, null, segment.toContentValues());
                if (i == 0)
                    firstId = id;
            }
            // Without this call endTransaction rolls everything back, so an exception leaves no
            // partial set of segments.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return firstId;
    }

    public void update(Segment segment) {
        // Rows are matched by segment id, so the segment must carry the id its row got, as those
        // from getSegments do.
        getWritableDatabase().update(TABLE, segment.toContentValues(), "id = ?", new String[]{String.valueOf(segment.id)});
    }

    public void deleteSegment(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * In file order.
     */
    public List<Segment> getSegments(int taskId) {
        List<Segment> segments = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, "task_id = ?", new String[]{String.valueOf(taskId)},
                null, null, "begin");
        try {
            while (c.moveToNext()) {
                Segment segment = new Segment(taskId);
                segment.readFromCursor(c);
                segments.add(segment);
            }
        } finally {
            // Closed in finally, even when readFromCursor throws.
            c.close();
        }
        return segments;
    }
}
