/*
 * Runs one download task on its own thread and chooses its work by the task's numeric state.
 * States -1, and 1 or 3 with a size of 0, first probe the url for its length and extension, then
 * plan chunks: segment rows through SegmentStore, one empty file per segment id in saveDirectory,
 * and the task stored as state 1. Ready tasks are then handed to the Moderator to start. State 4
 * instead runs a SegmentDownloader over the task's stored segments. A planning failure goes to
 * moderator.fail.
 */
package downloader.asdlibs.mainWorker;

import android.util.Log;
import android.webkit.MimeTypeMap;

import downloader.asdlibs.database.SegmentStore;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.database.model.Segment;
import downloader.asdlibs.engine.Moderator;
import downloader.asdlibs.engine.SegmentDownloader;
import downloader.asdlibs.task.listener.ListenerDispatcher;
import downloader.asdlibs.util.file.DownloadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadThread extends Thread {
    /**
     * 1 MiB; each whole MiB of file length allows one more pair of chunks.
     */
    private final long chunkPairSize = 1048576L;
    private final TaskStore taskStore;
    private final SegmentStore segmentStore;
    private final Moderator moderator;
    private final ListenerDispatcher listener;
    private final DownloadTask task;
    private HttpURLConnection connection = null;

    public DownloadThread(TaskStore taskStore, SegmentStore segmentStore,
                          Moderator moderator, ListenerDispatcher listener, DownloadTask task) {
        this.taskStore = taskStore;
        this.segmentStore = segmentStore;
        this.moderator = moderator;
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        // States other than -1, 1, 3 and 4 match no case, and the thread ends without doing
        // anything.
        switch (task.state) {
            case -1:
                if (openConnection(task)) {
                    try {
                        planChunks(task);
                    } catch (Exception e) {
                        // A task that could not be planned is stored failed, not started.
                        moderator.fail(task, listener, e);
                        return;
                    }
                } else {
                    // A failed probe for a new task returns without changing or storing its state.
                    return;
                }
            // With no break, a planned state -1 task continues here; if its length came back as 0,
            // it is probed and planned again.
            case 1:
            case 3:
                // A size of 0 is taken to mean the length was never measured.
                if (task.totalSize == 0) {
                    if (openConnection(task)) {
                        try {
                            planChunks(task);
                        } catch (Exception e) {
                            moderator.fail(task, listener, e);
                            return;
                        }
                    } else {
                        // A failed probe stores the task as paused (3), so it can be queued again
                        // later.
                        task.state = 3;
                        taskStore.update(task);
                        return;
                    }
                }
                // Non-resumable tasks drop their old chunk files and segment rows and get fresh
                // ones, so no partial data is reused.
                if (!task.resumable) {
                    deleteChunkFiles(task);
                    resetChunkFiles(task);
                }
                Log.d("--------", "moderator start");
                moderator.start(task, listener);
                break;
            case 4:
                List<Segment> segments = segmentStore.getSegments(task.downloadId);
                new SegmentDownloader(task, segments, moderator).run();
                break;
        }
    }

    /**
     * Probes the url for its length and file extension and reports whether that worked; every
     * exception while opening is logged and turned into false.
     */
    private boolean openConnection(DownloadTask task) {
        try {
            URL url = new URL(task.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Headers are applied before getContentLength below sends the request.
            task.applyHeader(connection);
            this.connection = connection;
            if (connection == null) {
                Log.d("Exception", "openConnection");
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("Exception", "urlInvalid");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Exception", "openConnection");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception", "startDownloadException");
            return false;
        }
        if (connection != null) {
            // getContentLength performs the request and gives -1 when the length is unknown, which
            // planChunks turns into a single non-resumable chunk.
            task.totalSize = this.connection.getContentLength();
            // MimeTypeMap gives an empty string when the url has no extension.
            task.extension = MimeTypeMap.getFileExtensionFromUrl(task.url);
            // Only the length was needed; the segments open their own connections.
            this.connection.disconnect();
        } else {
            Log.d("Exception", "connectionError");
            return false;
        }
        return true;
    }

    /**
     * Sets chunk count and resumability from the file length, then creates segments and chunk
     * files and stores the task as state 1. Example: 8 requested chunks and a 2.5 MiB file give
     * maxChunkPairs 4, and lengths over 1 and 2 MiB yield 4 chunks.
     */
    private void planChunks(DownloadTask task) {
        long fileLength = task.totalSize;
        // An unknown length (0 or -1) gives a single non-resumable chunk.
        if (fileLength <= 0) {
            task.resumable = false;
            task.chunkCount = 1;
        } else {
            task.resumable = true;
            // two chunks per whole megabyte, up to the requested chunk count
            int maxChunkPairs = task.chunkCount / 2;
            // Starting at 1 keeps files of 1 MiB or less in a single chunk; for example, 8
            // requested chunks and a 0.5 MiB file give 1, and 5 requested give at most 4, since 5
            // / 2 = 2.
            task.chunkCount = 1;
            for (int i = 1; i <= maxChunkPairs; i++) {
                // chunkPairSize is long, so i * chunkPairSize is computed in long and cannot overflow
                // int.
                if (fileLength > i * chunkPairSize)
                    task.chunkCount = i * 2;
            }
        }
        // createChunkFiles names files by counting up from the returned id, so the new segments
        // are expected to have consecutive ids starting there.
        int segmentId = segmentStore.createSegments(task);
        createChunkFiles(segmentId, task);
        // The task is stored as state 1 only after its segments and files exist.
        task.state = 1;
        taskStore.update(task);
    }

    /**
     * Each file is named by its segment id in decimal; for example, id 12 with 3 chunks gives
     * files 12, 13 and 14.
     */
    private void createChunkFiles(int segmentId, DownloadTask task) {
        for (int i = segmentId; i < segmentId + task.chunkCount; i++) {
            DownloadUtils.createFile(task.saveDirectory, String.valueOf(i));
        }
    }

    /**
     * Deletes each stored segment's file together with its row.
     */
    private void deleteChunkFiles(DownloadTask task) {
        List<Segment> oldChunks = segmentStore.getSegments(task.downloadId);
        for (Segment chunk : oldChunks) {
            DownloadUtils.deleteFile(task.saveDirectory, String.valueOf(chunk.id));
            segmentStore.deleteSegment(chunk.id);
        }
    }

    /**
     * Uses the task's current chunkCount; the chunk plan is not recomputed.
     */
    private void resetChunkFiles(DownloadTask task) {
        int segmentId = segmentStore.createSegments(task);
        createChunkFiles(segmentId, task);
    }
}
