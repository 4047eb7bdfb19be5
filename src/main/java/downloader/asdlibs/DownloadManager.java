/*
 * Front of the download engine. It owns the task store, the segment store and a scheduler, and
 * turns requests from the list and the service into stored tasks and scheduler calls. add stores a
 * task after deleting any task with the same id, and start then hands it to the scheduler.
 * Listener events pass through whileStored, so a task deleted while its events are still queued
 * reports nothing more. init creates the stores and the scheduler and must run before any call
 * other than configure or setListener.
 */
package downloader.asdlibs;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import downloader.asdlibs.database.FileDownloadHeader;
import downloader.asdlibs.database.SegmentStore;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.database.model.Segment;
import downloader.asdlibs.engine.Moderator;
import downloader.asdlibs.mainWorker.DownloadScheduler;
import downloader.asdlibs.task.TaskProgress;
import downloader.asdlibs.task.listener.DownloadListener;
import downloader.asdlibs.task.listener.ListenerDispatcher;
import downloader.asdlibs.util.file.DownloadUtils;

import java.io.File;
import java.io.IOException;

/**
 * The download engine's entry, for the downloads list (DownloadListAdapter) and the download
 * service (DownloadServiceImpl). Tasks are stored in database, run through a DownloadScheduler
 * and found by their downloadId (DownloadTask.computeTaskId).
 */
public class DownloadManager {
    /**
     * Public so that the list and the service can read tasks directly. It is null until init.
     */
    public TaskStore database;
    private SegmentStore segmentStore;
    /**
     * Created in init together with both stores. start, stop and delete all go through it.
     */
    private DownloadScheduler scheduler;
    private final Context context;
    /**
     * Carries the events of the service's tasks; setListener swaps its listener, so running tasks
     * report to the new one.
     */
    private final ListenerDispatcher dispatcher = new ListenerDispatcher(null);
    /**
     * Absolute paths under external storage once configure has run, and null before that. The
     * url-and-path addTask then uses path for chunks.
     */
    private String chunkDirectory;
    private String saveDirectory;
    /**
     * Upper bound on segments per task. It stays 1 until configure sets another value.
     */
    private int maxChunks = 1;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * The service's manager, ready without init; its tasks report to listener.
     */
    public DownloadManager(Context context, DownloadListener listener) {
        // setListener can run before init because it only touches dispatcher. The wrapper reads
        // database only when an event arrives.
        this(context);
        setListener(listener);
        init();
    }

    public void init() {
        database = new TaskStore(context);
        segmentStore = new SegmentStore(context);
        // The scheduler and its Moderator get the same two store instances, so they see the same
        // rows.
        scheduler = new DownloadScheduler(database, segmentStore, new Moderator(database, segmentStore), 3);
    }

    /**
     * The folders are taken under external storage. A task gets at most maxChunks segments, two
     * per whole MiB of its file (DownloadThread.planChunks).
     */
    public void configure(String chunkDirectory, String saveDirectory, int maxChunks) {
        // Each folder name is taken relative to the external storage root, so a name like
        // "Downloads/app" becomes that path below the root.
        File root = Environment.getExternalStorageDirectory();
        this.chunkDirectory = new File(root, chunkDirectory).getPath();
        this.saveDirectory = new File(root, saveDirectory).getPath();
        this.maxChunks = maxChunks;
    }

    public void setListener(DownloadListener listener) {
        // Replaces only the listener inside the shared dispatcher, so tasks already holding
        // dispatcher report to the new one. A null listener leaves the dispatcher with none.
        dispatcher.listener = whileStored(listener);
    }

    /**
     * Hands on the events of stored tasks: one that reaches the main looper after its task was
     * deleted is dropped.
     */
    private DownloadListener whileStored(final DownloadListener listener) {
        return listener == null ? null : new DownloadListener() {
            private boolean stored(DownloadTask task) {
                // Looks the task up by id on every event, one database read per callback. A null
                // task or an id no longer stored drops the event.
                return task != null && database.getTask(task.computeTaskId()) != null;
            }

            @Override
            public void onAdded(DownloadTask task) {
                if (stored(task)) listener.onAdded(task);
            }

            @Override
            public void onError(DownloadTask task, Exception e) {
                if (stored(task)) listener.onError(task, e);
            }

            @Override
            public void onProgressChanged(DownloadTask task, int taskId, double progress, long downloadedBytes, int speed) {
                if (stored(task)) listener.onProgressChanged(task, taskId, progress, downloadedBytes, speed);
            }

            @Override
            public void onProgress(DownloadTask task, long downloadedBytes, long downloadSize) {
                if (stored(task)) listener.onProgress(task, downloadedBytes, downloadSize);
            }

            @Override
            public void onPaused(DownloadTask task) {
                if (stored(task)) listener.onPaused(task);
            }

            @Override
            public void onStarted(DownloadTask task, long downloadedBytes, long downloadSize) {
                if (stored(task)) listener.onStarted(task, downloadedBytes, downloadSize);
            }

            @Override
            public void onCompleted(DownloadTask task) {
                if (stored(task)) listener.onCompleted(task);
            }

            @Override
            public void onRetrying(DownloadTask task, long downloadedBytes, long downloadSize) {
                if (stored(task)) listener.onRetrying(task, downloadedBytes, downloadSize);
            }
        };
    }

    /**
     * Stores a new task, not yet started (state -1), and reports onAdded to listener. Without
     * overwrite a file of the same name in the save folder is kept and the new one gets a
     * numbered name.
     */
    public DownloadTask addTask(String fileName, String url, boolean overwrite, boolean priority, String extension,
                                DownloadListener listener, String siteUrl, String urlImage, String title,
                                String desc, String type) {
        String name = fileName;
        // Tries fileName, then 1_fileName, 2_fileName and so on, until no such file exists in
        // saveDirectory. With a.zip and 1_a.zip present, the task is named 2_a.zip. Each try
        // prefixes the original name, not the previous result.
        for (int i = 1; !overwrite && new File(saveDirectory, name).exists(); i++)
            name = i + "_" + fileName;
        // Each such task gets its own ListenerDispatcher around the given listener, so a later
        // setListener does not reach it.
        return add(new DownloadTask(0, name, url, -1, maxChunks, chunkDirectory, saveDirectory, priority,
                extension, new ListenerDispatcher(whileStored(listener)), siteUrl, urlImage, title, desc, type));
    }

    /**
     * Adds and starts a task that saves url into the folder path, under the name that url gives.
     * id 0 takes the id from url. The chunks go to the configured chunk folder, else into path.
     */
    public DownloadTask addTask(String url, String path, int id, FileDownloadHeader header) {
        // The file name is guessed from url alone, with no header or mime type. These tasks share
        // dispatcher and report to whatever setListener installed.
        DownloadTask task = new DownloadTask(0, URLUtil.guessFileName(url, null, null), url, -1, maxChunks,
                chunkDirectory != null ? chunkDirectory : path, path, false, "", dispatcher, "", "", "", "", "");
        // Set before add, which finds and replaces any stored task by computeTaskId.
        task.downloadId = id;
        task.setHeader(header);
        // add stores the task before start, so the scheduler works on a stored row.
        start(add(task));
        return task;
    }

    /**
     * A stored task with the same id is replaced.
     */
    private DownloadTask add(DownloadTask task) {
        // Removes any old task with this id, chunk files included, after waiting for its thread.
        // The result is ignored, so an unknown id is simply passed over.
        delete(task.computeTaskId(), true);
        // insert also sets the task's row id.
        database.insert(task);
        // Reported through the task's own listener chain, which whileStored passes on because the
        // row now exists.
        task.listener.dispatchAdded(task);
        return task;
    }

    public void start(DownloadTask task) {
        scheduler.enqueue(task);
    }

    /**
     * Pauses a pending or running task.
     *
     * @return false when it is neither
     */
    public boolean stop(int id) {
        return scheduler.stop(id);
    }

    public void pauseAll() {
        scheduler.stopAll();
    }

    /**
     * Runs a stored task again from what it has on disk, reporting to listener.
     *
     * @return the task read from the store
     */
    public DownloadTask resume(int id, DownloadListener listener) throws IOException {
        // A fresh object is read from the store, so its listener is set here before it starts.
        DownloadTask task = database.getTask(id);
        if (task == null)
            throw new IOException("No download task " + id);
        task.listener = new ListenerDispatcher(whileStored(listener));
        start(task);
        return task;
    }

    /**
     * Tasks that were downloading when the process ended (stored state 2) run on, reporting to
     * this manager's listener.
     */
    public void resumeInterrupted() {
        for (DownloadTask task : database.findByState(2)) {
            // The state is changed on the object only. This method writes nothing back to the
            // store.
            task.state = 3;
            task.listener = dispatcher;
            start(task);
        }
    }

    /**
     * Stops the task, lets its thread end, and then removes it with its segments; deleteChunks
     * also removes their chunk files. The saved file stays.
     *
     * @return false when there is no such task, or the wait was interrupted
     */
    public boolean delete(int id, boolean deleteChunks) {
        // Read before stopping so that the task's saveDirectory is known when its chunk files are
        // deleted.
        DownloadTask task = database.getTask(id);
        if (task == null)
            return false;
        try {
            // Waits for the task's thread to end, so it cannot write a segment or chunk after they
            // are removed.
            scheduler.stopAndJoin(id);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The task and its segments stay stored.
            Thread.currentThread().interrupt();
            return false;
        }
        for (Segment segment : segmentStore.getSegments(id)) {
            if (deleteChunks)
                DownloadUtils.deleteFile(task.saveDirectory, String.valueOf(segment.id));
            segmentStore.deleteSegment(segment.id);
        }
        // Removed by downloadId, the same id every TaskStore lookup uses.
        database.delete(id);
        return true;
    }

    /**
     * delete with the chunk files and the saved file.
     */
    public void removeTask(int id) throws IOException {
        // Read before delete, because delete removes the row that holds savePath and fileName.
        DownloadTask task = database.getTask(id);
        if (!delete(id, true))
            throw new IOException("No download task " + id);
        // The saved file is found as fileName inside savePath.
        DownloadUtils.deleteFile(task.savePath, task.fileName);
    }

    /**
     * The stored state, 0 for an unknown id.
     */
    public int getStatus(int id) {
        DownloadTask task = database.getTask(id);
        return task == null ? 0 : task.state;
    }

    public long getDownloadedSize(int id) {
        return progress(id).addDownloaded(0);
    }

    public long getTotalBytes(int id) {
        return progress(id).getTotalSize();
    }

    private TaskProgress progress(int id) {
        DownloadTask task = database.getTask(id);
        // Built from the stored task and its segments on every call, so the figures come from the
        // last writes to the stores. An unknown id gives a TaskProgress bound to no task.
        return task == null ? new TaskProgress() : new TaskProgress().bindTask(task, segmentStore.getSegments(id));
    }

    /**
     * With retry the task starts from nothing when it runs again; without, it goes on from what it
     * has.
     */
    public void setTaskRetry(int id, boolean retry) {
        DownloadTask task = database.getTask(id);
        // retry true stores resumable false. createSegments then gives the task a single segment
        // when it next runs.
        task.resumable = !retry;
        // Written back at once, so a later getTask or resume reads the new flag.
        database.update(task);
    }

    public boolean isDownloading() {
        return scheduler.isBusy();
    }
}
