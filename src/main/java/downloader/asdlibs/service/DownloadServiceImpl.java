package downloader.asdlibs.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;

import downloader.asdlibs.DownloadManager;
import downloader.asdlibs.database.FileDownloadHeader;
import downloader.asdlibs.database.FileDownloadTransferModel;
import downloader.asdlibs.database.TransferCallback;
import downloader.asdlibs.database.DownloadServiceStub;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.notification.DownloadNotification;
import downloader.asdlibs.notification.NotificationListener;
import downloader.asdlibs.notification.NotificationRegistry;
import downloader.asdlibs.notification.ProgressNotification;
import downloader.asdlibs.task.listener.DownloadListener;

import java.io.IOException;

/**
 * The binder handed to clients. Commands go to DownloadManager, and engine events are broadcast
 * to every registered TransferCallback.
 */
public class DownloadServiceImpl extends DownloadServiceStub.Stub implements DownloadServiceDelegate {
    private TransferCallback client;
    private final DownloadManager downloadManager;
    /**
     * Keyed by each callback's binder, so registering the same callback twice leaves one entry.
     * Entries whose process has died are dropped automatically.
     */
    private final RemoteCallbackList<TransferCallback> callbacks =
            new RemoteCallbackList<TransferCallback>();

    private DownloadListener engine;
    /**
     * Starts false, so the constructor always installs silent mode. Only setNotificationMode
     * changes it.
     */
    private boolean notificationMode = false;
    private  Context context;
    /**
     * Created once and shared by every NotificationListener built here, so the registry survives
     * mode switches.
     */
    private NotificationRegistry<ProgressNotification> notificationRegistry;
    /**
     * Retry limits given with addTaskWithHeader, by task id.
     */
    private final SparseIntArray retryLimits = new SparseIntArray();
    private boolean interruptedResumed = false;

    DownloadServiceImpl(Context app) {
        this.context = app;
        notificationRegistry = new NotificationRegistry<>();
        // The engine must exist before DownloadManager is built, because the manager receives it
        // here.
        if(!notificationMode){
            initSilentMode();
        }
        else{
            initNotificationMode();
        }
        this.downloadManager = new DownloadManager(app,engine);
    }

    @Override
    public   void registerCallback(TransferCallback callback){
        // Keeps only the latest callback. Broadcasts go through callbacks, which holds all of
        // them.
        this.client = callback;
        callbacks.register(callback);
    }

    /**
     * Stacca, unregister...
     */
    @Override
    public  void unregisterCallback(TransferCallback callback) {
        // A broadcast that is already open works on the snapshot taken at beginBroadcast, so it
        // may still reach this callback.
        callbacks.unregister(callback);
    }

    /**
     * Used to specify notification mode when alive
     *
     * @param isOnScreen true if the notifications should be displayed
     * @return true if should be displayed
     */
    @Override
    public boolean setNotificationMode(boolean isOnScreen) {
        // A new engine is built on every call, even when the mode is unchanged.
        if(!isOnScreen){
            initSilentMode();
        }
        else{
            initNotificationMode();
        }
        // The manager must receive the new engine, or later events keep going through the previous
        // one.
        downloadManager.setListener(engine);
        // The flag is updated only after the listener swap.
        notificationMode = isOnScreen;
        return isOnScreen;
    }

    /**
     * Avviare un nuovo taskRunnable
     */
    @Override
    public void addTask(String url, String path, int id) {
        downloadManager.addTask(url,path,id,null);
    }

    /**
     * Pause a specific task
     *
     * @param id is the task id
     */
    @Override
    public boolean pauseTask(int id) {
        return downloadManager.stop(id);
    }
    @Override
    public void addTaskWithHeader(String url, String path, int id, int retry, FileDownloadHeader headers) {
        retryLimits.put(id, retry);
        downloadManager.addTask(url,path,id,headers);
    }

    @Override
    public boolean isDownloading() {
        return downloadManager.isDownloading();
    }

    /**
     * Also runs when the system restarts the service (intent null): the tasks that were
     * downloading when it was killed go on. Later starts find them running already.
     */
    @Override
    public void handleStart(Intent intent, int startFlags, int startId) {
        if (!interruptedResumed) {
            interruptedResumed = true;
            downloadManager.resumeInterrupted();
        }
    }

    @Override
    public void shutdown() {
        downloadManager.pauseAll();
        callbacks.kill();
    }

    @Override
    public FileDownloadTransferModel findTaskById(int id) {
        DownloadTask task = downloadManager.database.getTask(id);
        return task == null ? null : new FileDownloadTransferModel(task);
    }

    @Override
    public FileDownloadTransferModel findTaskByUrl(String url, String path) {
        DownloadTask task = downloadManager.database.findByUrl(url, path);
        return task == null ? null : new FileDownloadTransferModel(task);
    }

    /**
     * Pause all the current taskRunnable
     */
    @Override
    public void pauseAll() {
        downloadManager.pauseAll();

    }
    /**
     * Determines which is the total number of bytes of a given taskRunnable
     *
     * @param id is the id of the taskRunnable you want to know the bytes
     * @return the number of total bytes
     */
    @Override
    public long getTotalBytes(int id) {
        return downloadManager.getTotalBytes(id);
    }

    /**
     * Determines which is the downloaded number of bytes of a given taskRunnable
     *
     * @param id is the id of the taskRunnable you want to know the downloaded bytes
     * @return the number of downloaded bytes
     */
    @Override
    public long getDownloadedBytes(int id) {
        return downloadManager.getDownloadedSize(id);
    }

    /**
     * Determines which is the status code of a given taskRunnable
     *
     * @param id is the id of the taskRunnable you want to know the status
     * @return the status of the taskRunnable
     */
    @Override
    public int getTaskStatus(int id) {
        return downloadManager.getStatus(id);
    }

    /**
     * Determines to specify if the taskRunnable to initialize from scratch or has to resume
     *
     * @param id is the id of the taskRunnable you want to know the if start again or resume
     * @param retry is the boolean that say if the download will be restarted from the beginning
     */
    @Override
    public void setTaskRetry(int id, boolean retry) {
        downloadManager.setTaskRetry(id,retry);
    }



    /**
     * The limit given with addTaskWithHeader, else 12.
     */
    @Override
    public  int getRetryLimit(int id){return retryLimits.get(id, 12);}
    /**
     * delete the task
     *
     * @param id of the task
     */
    @Override
    public void removeTask(int id) {
        // An IOException stops here after its stack trace is printed, and the caller returns
        // normally.
        try {
            downloadManager.removeTask(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The hosting service hands this object to clients as their binder.
        return this;
    }

    /**
     * In notification mode each event first goes to NotificationListener through super, which
     * updates the notification, and is then relayed to clients.
     */
    void initNotificationMode() {
        engine = new NotificationListener(context,notificationRegistry){

            @Override
            public DownloadNotification buildNotification(DownloadTask task) {
                // The notification id comes from computeTaskId, so each task id maps to one
                // notification.
                return new ProgressNotification(DownloadServiceImpl.this.context, task.computeTaskId(), task.fileName, task.desc,
                        android.support.v7.appcompat.R.drawable.notification_template_icon_bg, null);
            }

            @Override
            public void onProgress(DownloadTask task, long curr, long total) {
                super.onProgress(task, curr, total);
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // Each client gets its own FileDownloadTransferModel built from the task,
                            // which is what crosses the binder.
                            callbacks.getBroadcastItem(i).onProgress(new FileDownloadTransferModel(task),curr,total);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    // Runs in finally so the broadcast is closed even after an exception, and the
                    // next event can open a new one.
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onProgressChanged(DownloadTask databaseTask,int id, double progress, long downloadedBytes, int speed) {
                super.onProgressChanged(databaseTask,id,progress,downloadedBytes,speed);
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onSpeedUpdate(new FileDownloadTransferModel(databaseTask), progress, downloadedBytes, speed);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                            Log.d("Error", e.toString());
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            protected boolean isHandled(DownloadTask task, DownloadNotification notification) {
                return false;
            }

            @Override
            public void onError(DownloadTask task, Exception ex) {
                // Unlike the other events here, there is no super call, so only clients hear about
                // the error.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // Only ex.toString() crosses the binder. TransferEventRelay wraps this
                            // text in a new Exception.
                            callbacks.getBroadcastItem(i).onTaskError(new FileDownloadTransferModel(task),ex.toString());
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onStarted(DownloadTask task, long curr, long total) {
                super.onStarted(task, curr, total);
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // onStarted reaches clients as onRetryProgress. TransferEventRelay maps
                            // that back to dispatchStarted.
                            callbacks.getBroadcastItem(i).onRetryProgress(new FileDownloadTransferModel(task),curr,total);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onRetrying(DownloadTask task, long curr, long total) {
                super.onRetrying(task, curr, total);
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // onRetrying reaches clients as onPausedProgress. TransferEventRelay maps
                            // that back to dispatchRetrying.
                            callbacks.getBroadcastItem(i).onPausedProgress(new FileDownloadTransferModel(task),curr,total);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onAdded(DownloadTask task) {
                super.onAdded(task);
                // Broadcast when download starts with only task
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // onAdded reaches clients as onTaskStarted. TransferEventRelay maps that
                            // back to dispatchAdded.
                            callbacks.getBroadcastItem(i).onTaskStarted(new FileDownloadTransferModel(task));
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onPaused(DownloadTask task) {
                super.onPaused(task);
                // Broadcast to all clients which task is paused.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // Paused, completed and started events send only the task.
                            // TransferEventRelay rebuilds a DownloadTask from it.
                            callbacks.getBroadcastItem(i).onTaskPaused(new FileDownloadTransferModel(task));
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onCompleted(DownloadTask task) {
                super.onCompleted(task);
                // Broadcast to all clients when complete.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onTaskCompleted(new FileDownloadTransferModel(task));
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }
        };
    }

    /**
     * Silent mode sends the same broadcasts as notification mode without touching any
     * notification. Keep the two engines' event mappings identical.
     */
    void initSilentMode() {
        engine = new DownloadListener() {

            @Override
            public void onProgress(DownloadTask task, long curr, long total) {
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onProgress(new FileDownloadTransferModel(task),curr,total);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onProgressChanged(DownloadTask databaseTask,int id, double progress, long downloadedBytes, int speed) {
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onSpeedUpdate(new FileDownloadTransferModel(databaseTask), progress, downloadedBytes, speed);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                            Log.d("Error", e.toString());
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onError(DownloadTask task, Exception ex) {
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onTaskError(new FileDownloadTransferModel(task),ex.toString());
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onStarted(DownloadTask task, long curr, long total) {
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // This uses the same onRetryProgress mapping as the notification engine.
                            callbacks.getBroadcastItem(i).onRetryProgress(new FileDownloadTransferModel(task),curr,total);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onRetrying(DownloadTask task, long curr, long total) {
                // Broadcast to all clients the new value.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // This uses the same onPausedProgress mapping as the notification engine.
                            callbacks.getBroadcastItem(i).onPausedProgress(new FileDownloadTransferModel(task),curr,total);
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onAdded(DownloadTask task) {
                // Broadcast when download starts with only task
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            // This uses the same onTaskStarted mapping as the notification engine.
                            callbacks.getBroadcastItem(i).onTaskStarted(new FileDownloadTransferModel(task));
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onPaused(DownloadTask task) {
                // Broadcast to all clients which task is paused.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onTaskPaused(new FileDownloadTransferModel(task));
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

            @Override
            public void onCompleted(DownloadTask task) {
                // Broadcast to all clients when complete.
                final int N = callbacks.beginBroadcast();
                try {
                    for (int i = 0; i < N; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onTaskCompleted(new FileDownloadTransferModel(task));
                        }
                        catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                }
                finally {
                    callbacks.finishBroadcast();
                }
            }

        };
    }
}
