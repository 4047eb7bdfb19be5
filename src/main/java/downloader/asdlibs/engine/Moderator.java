/*
 * Runs one download task to its end. start reads the task's segments, stores the task as running
 * and gives each unfinished segment a worker thread. Each worker streams that segment's byte range
 * from the task's url into a chunk file, resuming from the chunk's current length. All workers
 * share one AtomicLong byte count, one first-failure slot and the pausing set, and they check the
 * last two between reads, so one failure or pause stops every sibling. The calling thread polls
 * the workers and reports progress, then stores the outcome; when every segment is complete it
 * joins the chunks through SegmentDownloader on that same thread.
 */
package downloader.asdlibs.engine;

import downloader.asdlibs.database.SegmentStore;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.database.model.Segment;
import downloader.asdlibs.task.TaskProgress;
import downloader.asdlibs.task.listener.ListenerDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Downloads a task's segments in parallel, each into the chunk file named by its id in the task's
 * saveDirectory, and hands a task whose segments are all done to SegmentDownloader.
 */
public class Moderator {
    /**
     * Package-private so SegmentDownloader can store the finished task through the same store.
     */
    final TaskStore taskStore;
    final SegmentStore segmentStore;
    /**
     * Ids of running tasks asked to pause; cleared when the task's run ends.
     */
    private final Set<Integer> pausing = Collections.synchronizedSet(new HashSet<Integer>());

    public Moderator(TaskStore taskStore, SegmentStore segmentStore) {
        this.taskStore = taskStore;
        this.segmentStore = segmentStore;
    }

    /**
     * The task's workers stop after the read in hand, and start then stores it as paused.
     */
    public void pause(int id) {
        // Only marks the id and waits for nothing; the set is synchronized because workers read it
        // from their own threads, and the id stays until start's run for this task removes it.
        pausing.add(id);
    }

    /**
     * Runs on the task's DownloadThread: one worker thread per unfinished segment, with progress
     * and speed reported every half second until they end. The outcome is stored: 6 on an error,
     * 3 when paused, else 4 and the chunks are joined.
     */
    public void start(final DownloadTask task, ListenerDispatcher listener) {
        final List<Segment> segments = segmentStore.getSegments(task.downloadId);
        // The starting value comes from a TaskProgress bound to the task and its segments, adding
        // nothing; from here on the workers only add to it.
        final AtomicLong downloaded = new AtomicLong(new TaskProgress().bindTask(task, segments).addDownloaded(0));
        // Holds the first exception from any worker or from the wait; compareAndSet keeps later
        // ones from replacing it, and a non-null value also tells every worker to stop.
        final AtomicReference<Exception> failure = new AtomicReference<>();
        // State 2 is stored before any worker starts, so the store and listeners see the task
        // running while the chunks grow.
        task.state = 2;
        taskStore.update(task);
        listener.dispatchStarted(task, downloaded.get(), task.totalSize);

        List<Thread> workers = new ArrayList<>();
        for (final Segment segment : segments) {
            // A completed segment gets no worker; when all are complete, workers stays empty and
            // the task goes straight to the join.
            if (segment.completed)
                continue;
            Thread worker = new Thread() {
                @Override
                public void run() {
                    try {
                        fetch(task, segment, downloaded, failure);
                    } catch (Exception e) {
                        // A worker's exception, such as an HTTP error, is kept here instead of
                        // ending the thread silently, so start can report it.
                        failure.compareAndSet(null, e);
                    }
                }
            };
            workers.add(worker);
            worker.start();
        }
        try {
            for (Thread worker : workers) {
                while (worker.isAlive()) {
                    // join(500) returns every half second or when the worker ends, and each return
                    // reports progress, so a worker running 4 s gives about eight reports; later
                    // workers keep running while an earlier one is waited on.
                    worker.join(500);
                    report(task, listener, downloaded.get());
                }
            }
        } catch (InterruptedException e) {
            // An interrupt of the waiting thread counts as a failure, which also makes the workers
            // still running stop after their current read.
            failure.compareAndSet(null, e);
        }

        // Checked over all segments, not only those fetched in this run: a worker stopped by a
        // pause or a failure leaves its segment incomplete.
        boolean done = true;
        for (Segment segment : segments)
            done &= segment.completed;
        // A failure wins over a pause, so a task that had both ends in state 6.
        if (failure.get() != null) {
            fail(task, listener, failure.get());
        } else if (!done) {
            task.state = 3;
            taskStore.update(task);
            listener.dispatchPaused(task);
        } else {
            // One last report after every worker has ended, so listeners see the final byte count
            // before the join.
            report(task, listener, downloaded.get());
            task.state = 4;
            taskStore.update(task);
            // Runs synchronously on this thread; it stores state 5 or, on an I/O error, calls
            // fail.
            new SegmentDownloader(task, segments, this).run();
        }
        // Removed last, once the outcome is stored, so the next start of this task does not begin
        // with a pause from this run.
        pausing.remove(task.downloadId);
    }

    /**
     * Appends the rest of the segment to its chunk file; a task that cannot resume takes its one
     * segment whole, without a Range.
     */
    private void fetch(DownloadTask task, Segment segment, AtomicLong downloaded, AtomicReference<Exception> failure)
            throws IOException {
        File chunk = new File(task.saveDirectory, String.valueOf(segment.id));
        // For a segment 1000..1999 with 400 bytes on disk, from is 1400 and the request asks for
        // bytes=1400-1999; end is inclusive, so 1000 bytes on disk give 2000 and the segment is
        // done without a request.
        long from = segment.begin + chunk.length();
        // Only a resumable task may skip: a non-resumable chunk is rewritten from its start below,
        // so its length proves nothing.
        if (task.resumable && from > segment.end) {
            segment.completed = true;
            segmentStore.update(segment);
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        task.applyHeader(connection);
        // Without resume no Range is sent, so the whole body comes back.
        if (task.resumable)
            connection.setRequestProperty("Range", "bytes=" + from + "-" + segment.end);
        try {
            // A status of 400 or more ends this worker with an IOException, which start records as
            // the task's failure.
            if (connection.getResponseCode() >= 400)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + task.url);
            InputStream in = connection.getInputStream();
            // Appends only when resuming; a non-resumable chunk is truncated, so the full body is
            // never written after old bytes.
            OutputStream out = new FileOutputStream(chunk, task.resumable);
            try {
                byte[] buffer = new byte[8192];
                // n starts at 0 so that a pause or failure seen before the first read does not
                // look like the end of the stream.
                int n = 0;
                // Pause and failure are checked before each read, never during one, so a worker
                // blocked in read stops only after that read returns and its bytes are written and
                // counted.
                while (!pausing.contains(task.downloadId) && failure.get() == null && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded.addAndGet(n);
                }
                // n is -1 only when the stream ended; a loop left by a pause or a failure keeps
                // the segment incomplete for a later run.
                if (n == -1) {
                    segment.completed = true;
                    segmentStore.update(segment);
                }
            } finally {
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Percent is truncated: 51200 of 204800 bytes gives 25, and when totalSize is not positive the
     * old percent stays. Speed, the stored task and both progress events all use this one byte
     * count.
     */
    private void report(DownloadTask task, ListenerDispatcher listener, long downloaded) {
        if (task.totalSize > 0)
            task.percent = (int) (downloaded * 100 / task.totalSize);
        task.updateSpeed(downloaded);
        taskStore.update(task);
        listener.dispatchProgress(task, downloaded, task.totalSize);
        listener.dispatchProgressChanged(task, task.downloadId, task.percent, downloaded, task.getSpeed());
    }

    /**
     * Public so SegmentDownloader can end a failed join the same way; state 6 is stored before
     * listeners hear of the error.
     */
    public void fail(DownloadTask task, ListenerDispatcher listener, Exception e) {
        task.state = 6;
        taskStore.update(task);
        listener.dispatchError(task, e);
    }
}
