/*
 * Keeps the live notifications in a SparseArray keyed by int id. It turns progress, state and
 * finish calls into setState plus refresh on the matching entry, and does nothing when no entry
 * exists. Progress forces state 2 and completion forces state 5.
 */
package downloader.asdlibs.notification;

import android.util.SparseArray;

import downloader.asdlibs.database.model.DownloadTask;

public class NotificationRegistry<T extends DownloadNotification> {
    private final SparseArray<T> notifications = new SparseArray<>();

    public T getNotification(int downloadId) {
        return notifications.get(downloadId);
    }

    public T removeNotification(int downloadId) {
        T n = getNotification(downloadId);
        if (n != null) {
            notifications.remove(downloadId);
        }
        return n;
    }

    public void addNotification(T notification) {
        // The key is the notification id, so adding a second notification with the same id
        // replaces the first.
        notifications.remove(notification.getNotificationId());
        notifications.put(notification.getNotificationId(), notification);
    }

    public void updateProgress(int taskId, long downloadedBytes, long totalBytes, String tag) {
        T n = getNotification(taskId);
        if (n == null)
            return;
        n.setState(2); // downloading
        n.setProgress(downloadedBytes, totalBytes, tag);
    }


    public void updateState(int taskId, int state) {
        T n = getNotification(taskId);
        if (n == null)
            return;
        n.setState(state);
        n.refresh(false);
    }

    public void onTaskFinished(DownloadTask task, int statusCode, String tag) {
        T n = getNotification(task.computeTaskId());
        if (n == null)
            return;
        n.setState(5); // completed
        // Reaches onUpdate with state 5 and quiet true, which routes to notifyComplete.
        n.refresh(true);
    }
}
