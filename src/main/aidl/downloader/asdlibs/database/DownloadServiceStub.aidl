package downloader.asdlibs.database;

import downloader.asdlibs.database.FileDownloadHeader;
import downloader.asdlibs.database.FileDownloadTransferModel;
import downloader.asdlibs.database.TransferCallback;

/**
 * The commands FileDownloadService takes from its clients; DownloadServiceImpl serves them.
 */
interface DownloadServiceStub {
    void registerCallback(TransferCallback callback);
    void unregisterCallback(TransferCallback callback);
    boolean setNotificationMode(boolean isOnScreen);
    void addTask(String url, String path, int id);
    boolean pauseTask(int id);
    void addTaskWithHeader(String url, String path, int id, int retry, in FileDownloadHeader headers);
    boolean isDownloading();
    FileDownloadTransferModel findTaskById(int id);
    FileDownloadTransferModel findTaskByUrl(String url, String path);
    void pauseAll();
    long getTotalBytes(int id);
    long getDownloadedBytes(int id);
    int getTaskStatus(int id);
    void setTaskRetry(int id, boolean retry);
    int getRetryLimit(int id);
    void removeTask(int id);
}
