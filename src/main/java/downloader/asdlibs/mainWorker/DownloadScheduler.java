package downloader.asdlibs.mainWorker;

import downloader.asdlibs.database.SegmentStore;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.engine.Moderator;

import java.util.HashMap;
import java.util.List;

public class DownloadScheduler {
    private boolean paused;
    private int maxConcurrent;
    private TaskStore store;
    private SegmentStore segmentStore;
    private Moderator moderator;
    private List<DownloadTask> pending;
    private HashMap<Integer, Thread> running;


    /**
     * Starts pending tasks, always taking the head, since i stays 0 and the head is removed on
     * each pass. Does nothing while pending is null.
     */
    public void schedule() {
        if (pending != null) {
            int i = 0;
            while (pending.size() > 0 && !paused && maxConcurrent >= running.size()) {
                DownloadTask task = pending.get(i);
                Thread thread = new DownloadThread(store, segmentStore, moderator, task.listener, task);
                // Keyed by downloadId, so a second task with the same id replaces the first entry.
                running.put(task.downloadId, thread);
                pending.remove(i);
                thread.start();
            }
        }
    }

    /**
     * Freeing a slot lets schedule start the next pending task.
     */
    public void onThreadFinished(int id) {
        running.remove(id);
        schedule();
    }
}
