/*
 * Queues download tasks and runs at most maxConcurrent of them at once, each on its own
 * DownloadThread kept in running under the task's downloadId. enqueue and each thread's end both
 * call schedule, which starts pending tasks in queue order while slots are free and paused is
 * false. A finished thread removes itself and frees its slot. All shared state is guarded by the
 * scheduler's own monitor, and stopAndJoin waits outside that monitor so the ending thread can
 * still call onThreadFinished.
 */
package downloader.asdlibs.mainWorker;

import downloader.asdlibs.database.SegmentStore;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.engine.Moderator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadScheduler {
    private boolean paused;
    private int maxConcurrent;
    private TaskStore store;
    private SegmentStore segmentStore;
    private Moderator moderator;
    private List<DownloadTask> pending;
    /**
     * Maps each started task's downloadId to its thread until onThreadFinished removes the entry.
     */
    private HashMap<Integer, Thread> running;

    public DownloadScheduler(TaskStore store, SegmentStore segmentStore, Moderator moderator, int maxConcurrent) {
        this.store = store;
        this.segmentStore = segmentStore;
        this.moderator = moderator;
        this.maxConcurrent = maxConcurrent;
        pending = new ArrayList<>();
        running = new HashMap<>();
    }

    public synchronized void enqueue(DownloadTask task) {
        pending.add(task);
        schedule();
    }

    /**
     * A pending task leaves the queue and is stored as paused; a running one is paused by the
     * moderator.
     *
     * @return false when the task is neither pending nor running
     */
    public synchronized boolean stop(int id) {
        for (DownloadTask task : pending) {
            if (task.downloadId == id) {
                // Removing inside the for-each only works because the loop returns right after.
                pending.remove(task);
                // State 3 marks the task paused; a later DownloadThread run for state 3 starts it
                // again through the moderator.
                task.state = 3;
                store.update(task);
                task.listener.dispatchPaused(task);
                return true;
            }
        }
        if (!running.containsKey(id))
            return false;
        // Only asks the moderator to pause; the thread ends later and removes itself through
        // onThreadFinished.
        moderator.pause(id);
        return true;
    }

    /**
     * stop, then waits for the task's thread, if it has one, to end.
     */
    public void stopAndJoin(int id) throws InterruptedException {
        Thread thread;
        synchronized (this) {
            stop(id);
            thread = running.get(id);
        }
        // The join happens outside the lock because onThreadFinished is synchronized; joining
        // while holding the lock would block the ending thread forever.
        if (thread != null)
            thread.join();
    }

    public synchronized void stopAll() {
        // Iterates over copies, since stop removes tasks from pending while they are being
        // visited.
        for (DownloadTask task : new ArrayList<>(pending))
            stop(task.downloadId);
        for (int id : new ArrayList<>(running.keySet()))
            stop(id);
    }

    public synchronized boolean isBusy() {
        return !pending.isEmpty() || !running.isEmpty();
    }

    public synchronized void schedule() {
        if (pending != null) {
            // i stays 0 because the head is removed on each pass, so tasks start in the order they
            // were queued.
            int i = 0;
            while (pending.size() > 0 && !paused && maxConcurrent > running.size()) {
                DownloadTask task = pending.get(i);
                Thread thread = new DownloadThread(store, segmentStore, moderator, task.listener, task) {
                    @Override
                    public void run() {
                        try {
                            super.run();
                        } finally {
                            // Runs in finally so the slot is freed and the queue moves on even if
                            // the download throws.
                            onThreadFinished(task.downloadId);
                        }
                    }
                };
                // Registered before the thread starts so the loop's running.size() check counts
                // it.
                running.put(task.downloadId, thread);
                pending.remove(i);
                thread.start();
            }
        }
    }

    public synchronized void onThreadFinished(int id) {
        running.remove(id);
        schedule();
    }
}
