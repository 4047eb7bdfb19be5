/*
 * Receives transfer events through the callback stub and forwards each one to a
 * ListenerDispatcher. Progress, start, retry, speed and error events look the task up in the
 * TaskStore by its id. Added, paused and completed events wrap the received model in a new
 * DownloadTask instead. Only speed updates are moved to the main looper, and the rest dispatch on
 * the thread that delivers the call.
 */
package downloader.asdlibs.service;

import android.os.Handler;
import android.os.Looper;

import downloader.asdlibs.database.FileDownloadTransferModel;
import downloader.asdlibs.database.TransferCallback;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.task.listener.ListenerDispatcher;

/**
 * It is a proxy class which delivers events to target listener
 */
public class TransferEventRelay extends TransferCallback.Stub{


    private final TaskStore taskStore;
    public ListenerDispatcher listener;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public TransferEventRelay(TaskStore taskStore,ListenerDispatcher listener){
        this.taskStore = taskStore;
        this.listener = listener;
    }

    @Override
    public void onProgress(final FileDownloadTransferModel task, long current, long total) {
        listener.dispatchProgress(taskStore.getTask(task.id),current,total);
    }

    @Override
    public void onRetryProgress(FileDownloadTransferModel task, long curr, long total) {
        listener.dispatchStarted(taskStore.getTask(task.id),curr,total);
    }

    @Override
    public void onSpeedUpdate(final FileDownloadTransferModel task, final double progress, final long downloadedBytes, final int speed) {
        // The lock on this relay makes concurrent speed updates read the task and set its state
        // one at a time.
        synchronized (this){
            final DownloadTask databaseTask = taskStore.getTask(task.id);

            // The stored task's state is written before the dispatch is queued, so the listener
            // sees the new value.
            databaseTask.state = 2;

           // The runnable keeps the task found above and uses it even if the store changes before
           // the main thread runs it.
           mainHandler.post(new Runnable() {
               @Override
               public void run() {
                   listener.dispatchProgressChanged(databaseTask,task.id,progress,downloadedBytes,speed);
               }
           });
        }
    }

    @Override
    public void onPausedProgress(FileDownloadTransferModel task, long downloaded, long total) {
        listener.dispatchRetrying(taskStore.getTask(task.id),downloaded,total);
    }

    @Override
    public void onTaskStarted(FileDownloadTransferModel task) {
        listener.dispatchAdded(new DownloadTask(task));
    }

    @Override
    public void onTaskPaused(FileDownloadTransferModel task) {
            listener.dispatchPaused(new DownloadTask(task));
    }

    @Override
    public void onTaskCompleted(FileDownloadTransferModel task) {
            listener.dispatchCompleted(new DownloadTask(task));
    }

    @Override
    public void onTaskError(FileDownloadTransferModel task, String error) {
        listener.dispatchError(taskStore.getTask(task.id),new Exception(error));
    }

    @Override
    public void onTaskWarn(FileDownloadTransferModel model) {

    }


}
