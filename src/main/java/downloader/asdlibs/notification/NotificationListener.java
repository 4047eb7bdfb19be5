/*
 * Adapts download events to a NotificationRegistry: a subclass supplies buildNotification, and
 * progress, start, progress-change and completion events add, refresh, cancel or finish the
 * matching registry entry. Entries are looked up by the task's computeTaskId(), so a built
 * notification is found only if its notification id equals that value. isIgnored and isHandled are
 * hooks that return false by default: no task is skipped and every removed notification is
 * cancelled.
 */
package downloader.asdlibs.notification;

import android.content.Context;

import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.task.listener.DownloadListener;

public abstract class NotificationListener extends DownloadListener {
    private final NotificationRegistry registry;
    private final Context context;

    public NotificationListener(Context context, NotificationRegistry registry) {
        this.registry = registry;
        this.context = context;
    }

    public abstract DownloadNotification buildNotification(DownloadTask task);

    public void addNotification(DownloadTask task) {
        if (isIgnored(task)) return;
        final DownloadNotification n = buildNotification(task);
        // A null from buildNotification leaves the registry unchanged.
        if (n != null)
            registry.addNotification(n);
    }

    public void refreshNotification(DownloadTask task) {
        if (isIgnored(task)) return;
        // The state is pushed before removal, while the entry still exists for updateState to
        // find. After removal, later updates for this id do nothing until onProgress adds a new
        // entry.
        registry.updateState(task.computeTaskId(), task.getState());
        final DownloadNotification removed = registry.removeNotification(task.computeTaskId());
        if (!isHandled(task, removed) && removed != null)
            removed.cancel(context);
    }

    protected boolean isHandled(DownloadTask task, DownloadNotification removed) {
        return false;
    }

    public void updateState(DownloadTask task) {
        if (isIgnored(task)) return;
        registry.updateState(task.computeTaskId(), task.getState());
    }

    public void updateProgress(DownloadTask task, int downloadedBytes, int totalBytes, String tag) {
        if (isIgnored(task)) return;
        // Forwards the task's getDownloadedBytes() and getSize() values, and the registry sets
        // state 2 before storing them.
        registry.updateProgress(task.computeTaskId(), task.getDownloadedBytes(), task.getSize(), tag);
    }

    protected boolean isIgnored(DownloadTask task) {
        return false;
    }

    @Override
    public void onAdded(DownloadTask task) {

    }

    @Override
    public void onPaused(DownloadTask task) {

    }

    @Override
    public void onProgress(DownloadTask task, long downloadedBytes, long downloadSize) {
        // Runs on every progress event, so each time the notification is rebuilt and replaces any
        // entry with the same id.
        addNotification(task);
        updateState(task);
    }

    @Override
    public void onStarted(DownloadTask task, long downloadedBytes, long totalSize) {
        refreshNotification(task);
    }

    @Override
    public void onProgressChanged(DownloadTask task, int taskId, double progress, long downloadedBytes,int speed) {
        updateProgress(task, (int)downloadedBytes, (int) task.totalSize, task.tag);
    }

    @Override
    public void onError(DownloadTask task, Exception e) {

    }

    @Override
    public void onCompleted(DownloadTask task) {
        registry.onTaskFinished(task, (int)task.totalSize, task.tag);
    }

    @Override
    public void onRetrying(DownloadTask task, long bytesRead, long contentLength) {

    }
}
