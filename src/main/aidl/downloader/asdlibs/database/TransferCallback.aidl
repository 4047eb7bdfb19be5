package downloader.asdlibs.database;

import downloader.asdlibs.database.FileDownloadTransferModel;

/**
 * Engine events sent from DownloadServiceImpl to each registered client (TransferEventRelay).
 */
interface TransferCallback {
    void onProgress(in FileDownloadTransferModel task, long current, long total);
    void onRetryProgress(in FileDownloadTransferModel task, long curr, long total);
    void onSpeedUpdate(in FileDownloadTransferModel task, double progress, long downloadedBytes, int speed);
    void onPausedProgress(in FileDownloadTransferModel task, long downloaded, long total);
    void onTaskStarted(in FileDownloadTransferModel task);
    void onTaskPaused(in FileDownloadTransferModel task);
    void onTaskCompleted(in FileDownloadTransferModel task);
    void onTaskError(in FileDownloadTransferModel task, String error);
    void onTaskWarn(in FileDownloadTransferModel model);
}
