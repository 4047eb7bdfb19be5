/*
 * Sets out the callbacks for the download lifecycle: added, started, progress, progress change,
 * retry, pause, completion and error, each given the DownloadTask concerned. ListenerDispatcher
 * calls these on the main looper.
 */
package downloader.asdlibs.task.listener;

import downloader.asdlibs.database.BaseEvent;
import downloader.asdlibs.database.model.DownloadTask;

public abstract class DownloadListener extends BaseEvent {
    public abstract void onAdded(DownloadTask task);
    public abstract void onError(DownloadTask task, Exception e);
    public abstract void onProgressChanged(DownloadTask task, int taskId, double progress, long downloadedBytes, int speed);
    public abstract void onProgress(DownloadTask task, long downloadedBytes, long downloadSize);
    public abstract void onPaused(DownloadTask task);
    public abstract void onStarted(DownloadTask task, long downloadedBytes, long downloadSize);
    public abstract void onCompleted(DownloadTask task);
    public abstract void onRetrying(DownloadTask task, long downloadedBytes, long downloadSize);
}
