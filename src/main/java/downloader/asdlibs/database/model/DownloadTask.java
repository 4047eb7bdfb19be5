/*
 * Holds one download's settings and progress, writes them to a database row as ContentValues, and
 * rebuilds them from a Cursor, a Parcel or a database FileDownloadTransferModel. The ContentValues
 * and Cursor code must agree on every column name, and the newer columns come from
 * DownloadColumns. downloadId is derived lazily from a hash of the url by computeTaskId, and both
 * toContentValues and toString can set it as a side effect. updateSpeed turns successive
 * downloaded byte counts into a rate. shareFile hands the saved file to a system share chooser.
 */
package downloader.asdlibs.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import downloader.asdlibs.database.FileDownloadHeader;
import downloader.asdlibs.database.FileDownloadTransferModel;
import downloader.asdlibs.database.keys.DownloadColumns;
import downloader.asdlibs.task.listener.ListenerDispatcher;
import downloader.asdlibs.util.file.DownloadUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

public class DownloadTask {
    /**
     * volatile so a change made on one thread is seen by others without locking.
     */
    private volatile boolean cancelled = false;
    /**
     * Database key; 0 means the task has no row yet, and toContentValues then leaves the id column
     * out of the written values.
     */
    public int rowId = 0;
    /**
     * 0 means not yet computed; computeTaskId fills it from the url and caches it.
     */
    public int downloadId = 0;
    public String fileName = "";
    public long totalSize = 0;
    public int state = 0;
    public String url = "";
    public String siteUrl = "";
    /**
     * Read as a percentage of totalSize by getDownloadedBytes.
     */
    public int percent = 0;
    public int chunkCount = 0;
    public boolean notify = true;
    public boolean resumable = true;
    public String saveDirectory = "";
    public String savePath = "";
    public String extension = "mp4";
    public boolean priority = false;
    public String urlImage = "";
    public String title = "";
    public String desc = "";
    public String type = "";
    public ListenerDispatcher listener;
    private Object attachment;
    private SparseArray<Object> tags;
    private FileDownloadHeader header;
    public Bitmap thumbnail;

    private int speed;
    private long beginTime;
    private long lastBytes;
    private long lastTimeMillis;
    /**
     * Minimum milliseconds between speed samples; a value of 0 or less makes updateSpeed return
     * without doing anything.
     */
    private long speedRefreshInterval = 1000;
    private long duration;
    public String tag = "";
    private final Object lock = new Object();

    public DownloadTask() {

    }

    /**
     * percent starts at 0 and notify and resumable at true whatever the caller holds, while
     * downloadId stays 0 until computeTaskId runs.
     */
    public DownloadTask(long size, String name, String url, int state, int chunks
            , String directoryPath, String localFilePath, boolean priority
            , String extension, ListenerDispatcher listener, String siteUrl, String urlImage, String title, String desc, String type) {
        fileName = name;
        totalSize = size;
        this.state = state;
        this.url = url;
        this.siteUrl = siteUrl;
        percent = 0;
        chunkCount = chunks;
        notify = true;
        resumable = true;
        saveDirectory = directoryPath;
        savePath = localFilePath;
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.urlImage = urlImage;
        this.extension = extension;
        this.priority = priority;
        this.listener = listener;
    }

    /**
     * Fields are read in a fixed order, and whatever writes the parcel must write the same types
     * in the same order, or every later field is read from the wrong bytes.
     */
    protected DownloadTask(Parcel in) {
        savePath = in.readString();
        listener = (ListenerDispatcher) in.readValue(ListenerDispatcher.class.getClassLoader());
        rowId = in.readInt();
        fileName = in.readString();
        totalSize = in.readLong();
        state = in.readInt();
        url = in.readString();
        percent = in.readInt();
        chunkCount = in.readInt();
        notify = in.readByte() != 0;
        resumable = in.readByte() != 0;
        saveDirectory = in.readString();
        extension = in.readString();
        priority = in.readByte() != 0;
        attachment = in.readValue(Object.class.getClassLoader());
        tags = in.readSparseArray(Object.class.getClassLoader());
        header = in.readParcelable(FileDownloadHeader.class.getClassLoader());
        downloadId = in.readInt();
        speed = in.readInt();
        beginTime = in.readLong();
        lastBytes = in.readLong();
        lastTimeMillis = in.readLong();
        speedRefreshInterval = in.readLong();
        duration = in.readLong();
        cancelled = in.readByte() != 0;
        siteUrl = in.readString();
        type = in.readString();
        title = in.readString();
        urlImage = in.readString();
        desc = in.readString();
    }

    public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    /**
     * Copies the stored fields in place and returns this for chaining; downloadId, listener,
     * header, attachment and the speed counters keep their current values.
     */
    public DownloadTask updateFrom(FileDownloadTransferModel model) {
        rowId = model.id;
        fileName = model.name;
        totalSize = model.size;
        state = model.state;
        url = model.url;
        siteUrl = model.siteUrl;
        percent = model.percent;
        chunkCount = model.chunks;
        notify = model.notify;
        resumable = model.resumable;
        saveDirectory = model.saveAddress;
        savePath = model.savePath;
        extension = model.extension;
        priority = model.priority;
        type = model.type;
        title = model.title;
        desc = model.desc;
        urlImage = model.urlImage;

        return this;
    }

    /**
     * Same field copy as updateFrom, but on a new object, so downloadId stays 0 until
     * computeTaskId runs.
     */
    public DownloadTask(FileDownloadTransferModel model) {
        rowId = model.id;
        fileName = model.name;
        totalSize = model.size;
        state = model.state;
        url = model.url;
        siteUrl = model.siteUrl;
        percent = model.percent;
        chunkCount = model.chunks;
        notify = model.notify;
        resumable = model.resumable;
        saveDirectory = model.saveAddress;
        savePath = model.savePath;
        extension = model.extension;
        priority = model.priority;
        type = model.type;
        title = model.title;
        desc = model.desc;
        urlImage = model.urlImage;
    }

    /**
     * Builds the row to insert or update; booleans go in as Boolean values and readFromCursor
     * reads them back as integers.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (rowId != 0)
            values.put("id", rowId);

        // A task with a url gets its hashed id here before it is written; with an empty url
        // computeTaskId returns 0 and the row stores 0.
        if (downloadId == 0)
            computeTaskId();

        values.put(DownloadColumns.downloadId, downloadId);
        values.put("name", fileName);
        values.put("size", totalSize);
        values.put("state", state);
        values.put("url", url);
        values.put(DownloadColumns.urlSite, siteUrl);
        values.put("percent", percent);
        values.put("chunks", chunkCount);
        values.put("notify", notify);
        values.put("resumable", resumable);
        values.put("save_address", saveDirectory);
        // savePath goes to save_address1 and saveDirectory to save_address; readFromCursor must
        // keep the same pairing.
        values.put("save_address1", savePath);
        values.put("extension", extension);
        values.put("priority", priority);
        values.put(DownloadColumns.type, type);
        values.put(DownloadColumns.desc, desc);
        values.put(DownloadColumns.urlImage, urlImage);
        values.put(DownloadColumns.title, title);
        return values;
    }

    /**
     * Fills the fields from the cursor's current row; every column named here must be in the
     * cursor's projection.
     */
    public void readFromCursor(Cursor c) {
        Log.d("dd", c.toString());
        rowId = c.getInt(c.getColumnIndex("id"));
        downloadId = c.getInt(c.getColumnIndex(DownloadColumns.downloadId));
        fileName = c.getString(c.getColumnIndex("name"));
        totalSize = c.getLong(c.getColumnIndex("size"));
        state = c.getInt(c.getColumnIndex("state"));
        url = c.getString(c.getColumnIndex("url"));
        siteUrl = c.getString(c.getColumnIndex(DownloadColumns.urlSite));
        percent = c.getInt(c.getColumnIndex("percent"));
        chunkCount = c.getInt(c.getColumnIndex("chunks"));
        // Booleans come back as integers, and any positive value counts as true.
        notify = c.getInt(c.getColumnIndex("notify")) > 0;
        resumable = c.getInt(c.getColumnIndex("resumable")) > 0;
        saveDirectory = c.getString(c.getColumnIndex("save_address"));
        savePath = c.getString(c.getColumnIndex("save_address1"));
        extension = c.getString(c.getColumnIndex("extension"));
        priority = c.getInt(c.getColumnIndex("priority")) > 0;
        type = c.getString(c.getColumnIndex(DownloadColumns.type));
        desc = c.getString(c.getColumnIndex(DownloadColumns.desc));
        urlImage = c.getString(c.getColumnIndex(DownloadColumns.urlImage));
        title = c.getString(c.getColumnIndex(DownloadColumns.title));
    }

    public DownloadTask setAttachment(Object object) {
        attachment = object;
        return this;
    }

    public Object getAttachment() {
        return attachment;
    }

    /**
     * Returns the cached id when it is non-zero; otherwise it combines the url and its hash
     * through DownloadUtils.generateId and keeps the absolute value. An empty url returns 0
     * without caching, so a later call tries again.
     */
    public int computeTaskId() {
        if (downloadId != 0)
            return downloadId;
        String hash = hashUrl(url);
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(url)) {
            downloadId = Math.abs(DownloadUtils.generateId(url, hash));
            return downloadId;
        } else {
            return 0;
        }
    }

    /**
     * Must run before the connection sends its request, because HttpURLConnection rejects request
     * properties once connected; with no header set it does nothing.
     */
    public void applyHeader(HttpURLConnection connection) {
        if (header != null) {
            for (Map.Entry<String, String> line : header.prepare().entrySet())
                connection.setRequestProperty(line.getKey(), line.getValue());
        }
    }

    public void setHeader(FileDownloadHeader header) {
        this.header = header;
    }


    /**
     * Returns null for a null or empty url, otherwise the DownloadUtils hash.
     */
    public String hashUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return DownloadUtils.hash(url);
    }

    public int getState() {
        return state;
    }

    public long getSize() {
        return totalSize;
    }

    /**
     * Example: totalSize 2000 and percent 45 give 2000 * 0.45 = 900; fractional bytes are
     * truncated.
     */
    public long getDownloadedBytes() {
        return (long) (totalSize * (percent / 100.0));
    }

    @Override
    public String toString() {
        // Calls computeTaskId, so printing a task can set its downloadId.
        return String.format("%d@%s", computeTaskId(), super.toString());
    }

    /**
     * Turns successive downloaded byte counts into a rate in bytes per millisecond. The first call
     * only records a baseline. Later calls sample once speedRefreshInterval has passed; while
     * speed is still 0, any positive elapsed time is accepted, so a rate appears early. Example:
     * 10000 bytes recorded, then 60000 bytes 1000 ms later give (60000 - 10000) / 1000 = 50.
     */
    public void updateSpeed(long downloadedBytes) {
        if (speedRefreshInterval <= 0)
            return;
        boolean valid = true;

        if (lastTimeMillis != 0) {
            long taskSpeedTimeInterval = SystemClock.uptimeMillis() - lastTimeMillis;

            if (taskSpeedTimeInterval < speedRefreshInterval) {
                // A zero or negative interval is always skipped, which also keeps the division
                // below from dividing by zero.
                if (speed != 0 || taskSpeedTimeInterval <= 0)
                    valid = false;
            }

            if (valid) {
                speed = (int) ((downloadedBytes - lastBytes) / taskSpeedTimeInterval);
                // A smaller byte count than last time would give a negative rate, so it is clamped
                // to 0.
                speed = Math.max(0, speed);
            }
        }

        // The baseline moves only when a sample is taken, so calls that were skipped fold into the
        // next interval.
        if (valid) {
            lastBytes = downloadedBytes;
            lastTimeMillis = SystemClock.uptimeMillis();
        }
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Shares savePath + "/" + fileName as a video through a chooser.
     */
    public void shareFile(Context context) {
        File file = new File(savePath + "/" + fileName);
        Uri photoURI;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later a content URI from FileProvider is used; its authority must
            // match a provider declared in the app manifest, or getUriForFile throws.
            photoURI = FileProvider.getUriForFile(context, context.getApplicationContext()
                    .getPackageName() + ".my.package.name.provider", file);
        } else {
            photoURI = Uri.fromFile(file);
        }
        Intent share = new Intent(Intent.ACTION_SEND, photoURI);
        // Needed when context is not an Activity, such as an application or service context.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving app read the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Replaces the data set by the constructor and adds the MIME type in one call.
        share.setDataAndType(photoURI, "video/*");
        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        context.startActivity(Intent.createChooser(share, "Share video using"));
    }
}
