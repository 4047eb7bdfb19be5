/*
 * Forwards download events to one DownloadListener on the main thread. Each dispatch method copies
 * the listener field and returns at once if it is null. Otherwise it posts a Runnable to a
 * main-looper Handler that calls the matching callback with the captured arguments. Handler.post
 * queues in order, so callbacks run on the main thread in the order the dispatch methods were
 * called, from whatever thread.
 */
package downloader.asdlibs.task.listener;

import android.os.Handler;
import android.os.Looper;

import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.mainWorker.FileDownloadTransferModel;
import downloader.asdlibs.mainWorker.TransferEvent;

public class ListenerDispatcher {

    private final TransferEvent worker = new TransferEvent(null);
    private FileDownloadTransferModel transferModel = new FileDownloadTransferModel();
    /**
     * Null drops events. It is read once when an event is posted, so a listener set later, or null,
     * does not change events already posted.
     */
    public DownloadListener listener;
    DefaultDownloadTask defaultTask = new DefaultDownloadTask();

    public ListenerDispatcher(DownloadListener listener){

        this.listener = listener;
    }

    /**
     * Bound to the main looper when the dispatcher is built, so the dispatch methods can be called
     * from any thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public void dispatchProgress(final downloader.asdlibs.database.model.DownloadTask task, final long downloadedBytes,
                                 final long downloadSize){
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs later on the main thread. The task is passed by reference, so the
                    // listener sees its fields as they are when this runs, not as they were when
                    // dispatched.
                    listener.onProgress(task, downloadedBytes, downloadSize);
                }
            });
        }
    }


    public void dispatchStarted(final DownloadTask task, final long downloadedBytes, final long totalSize){
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // For NotificationListener this removes and cancels the task's notification.
                    listener.onStarted(task, downloadedBytes, totalSize);
                }
            });
        }
    }

    public void dispatchProgressChanged(final downloader.asdlibs.database.model.DownloadTask task,
                                        final int downloadId,
                                        final double progress,
                                        final long downloadedBytes,
                                        final int speed){
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener gets task.computeTaskId(), evaluated when the Runnable runs;
                    // the downloadId argument is not passed on.
                    listener.onProgressChanged(task, task.computeTaskId(), progress, downloadedBytes, speed);
                }
            });
        }
    }

    public void dispatchRetrying(final DownloadTask task, final long downloadedBytes, final long totalSize){
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onRetrying(task, downloadedBytes, totalSize);
                }
            });
        }
    }

    public void dispatchAdded(final DownloadTask task) {
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onAdded(task);
                }
            });
        }
    }

    public void dispatchPaused(final DownloadTask task) {
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onPaused(task);
                }
            });
        }
    }

    public void dispatchCompleted(final DownloadTask task) {
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // NotificationListener.onCompleted uses this to mark its notification with
                    // state 5.
                    listener.onCompleted(task);
                }
            });
        }
    }

    public void dispatchError(final DownloadTask task, final Exception e) {
        final DownloadListener listener = this.listener;
        if(listener != null){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The exception is handed over as an object; nothing is thrown on the main
                    // thread here.
                    listener.onError(task, e);
                }
            });
        }
    }
}
