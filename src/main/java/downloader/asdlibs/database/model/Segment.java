/*
 * Holds one byte range of a download task, linked by taskId, and converts it to and from a
 * database row; an id of 0 means unsaved and is left out of the written values.
 */
package downloader.asdlibs.database.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Segment {
    public int id;
    public int taskId;
    public long begin;
    public long end;
    public boolean completed;

    public Segment(int taskId) {
        id = 0;
        this.taskId = taskId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (id != 0)
            values.put("id", id);
        values.put("task_id", taskId);
        values.put("begin", begin);
        values.put("end", end);
        values.put("completed", completed);
        return values;
    }

    public void readFromCursor(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        taskId = c.getInt(c.getColumnIndex("task_id"));
        begin = c.getLong(c.getColumnIndex("begin"));
        end = c.getLong(c.getColumnIndex("end"));
        // completed is written as a Boolean and read back as an integer, where any positive value
        // means true.
        completed = c.getInt(c.getColumnIndex("completed")) > 0;
    }
}
