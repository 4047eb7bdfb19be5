/*
 * Holds one download's notification data (title, file name, byte counts, intent) and a state code,
 * and leaves the drawing to subclasses through onUpdate. Callers store a state with setState or
 * counts with setProgress. Then refresh hands onUpdate the download id, whether the state moved
 * since the last refresh, and the current state. Each refresh consumes the state, so onUpdate sees
 * a given change as changed only once.
 */
package downloader.asdlibs.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class DownloadNotification {
    private int downloaded;
    private int total;
    private String title;
    private String fileName;
    private String message;
    private int notificationId;
    private int downloadId;
    /**
     * Both start at 0, so no change is reported until setState stores a different code.
     */
    private int state = 0;
    private int lastState = 0;
    private NotificationManager notificationManager;
    private Context context;
    private Intent intent;

    public DownloadNotification(Context context, int notificationId, String title, String fileName, int downloadId, Intent intent) {
        this.notificationId = notificationId;
        this.context = context;
        this.title = title;
        this.fileName = fileName;
        this.downloadId = downloadId;
        this.intent = intent;
    }

    Context getContext() {
        return context;
    }

    public void refresh(boolean force) {
        // Java evaluates arguments left to right, so hasStateChanged() reads the old lastState
        // before consumeState() overwrites it. For example, lastState 2 and state 5 give
        // stateChanged true now and false on the next refresh.
        onUpdate(downloadId, hasStateChanged(), consumeState(), force);
    }

    public void setProgress(long downloaded, long total, String message) {
        // The counts are narrowed to int, so values above Integer.MAX_VALUE keep only their low 32
        // bits.
        this.downloaded = (int) downloaded;
        this.total = (int) total;
        this.message = message;
        // Passes force as true, which ProgressNotification receives as quiet and so draws a
        // determinate bar.
        refresh(true);
    }


    public void setState(int state) {
        this.state = state;
    }

    public abstract void onUpdate(int downloadId, boolean stateChanged, int state, boolean quiet);

    /**
     * Posted to the main looper as onUpdate posts its notify, so a notify posted before still runs
     * first and the notification stays cancelled.
     */
    public void cancel(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getNotificationManager(context).cancel(notificationId);
            }
        });
    }

    protected NotificationManager getNotificationManager(Context context) {
        // Looked up once from the first context given and cached, so later calls use it whatever
        // context they pass.
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public int getTotal() {
        return total;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    // Marks the current state as seen so the next hasStateChanged() reports false.
    public int consumeState() {
        lastState = state;
        return state;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean hasStateChanged() {
        return lastState != state;
    }
}
