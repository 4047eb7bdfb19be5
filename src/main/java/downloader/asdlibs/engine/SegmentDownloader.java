/*
 * Runs as the last step of a download, started by Moderator on the downloading thread once every
 * segment is complete. It concatenates the chunk files, in the order of the segments list, into
 * the target file and then deletes the chunks. It then stores the task as state 5, with its size
 * taken from the finished file. Any I/O error goes to Moderator.fail instead.
 */
package downloader.asdlibs.engine;

import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.database.model.Segment;
import downloader.asdlibs.util.file.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins a task's chunk files, in segment order, into savePath/fileName and completes the task.
 */
public class SegmentDownloader implements Runnable {
    private final DownloadTask task;
    private final List<Segment> segments;
    private final Moderator moderator;

    public SegmentDownloader(DownloadTask task, List<Segment> segments, Moderator moderator) {
        this.task = task;
        this.segments = segments;
        this.moderator = moderator;
    }

    @Override
    public void run() {
        File target = new File(task.savePath, task.fileName);
        try {
            // Creates savePath when it is missing; FileOutputStream then truncates any file
            // already under that name, so a rerun rebuilds it whole.
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (Segment segment : segments) {
                    // The order follows the segments list, not the ids; a missing chunk throws and
                    // the task fails.
                    InputStream in = new FileInputStream(new File(task.saveDirectory, String.valueOf(segment.id)));
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1)
                            out.write(buffer, 0, n);
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
            // Chunks are deleted only after the target closed without error, so a failed join
            // keeps them; deleteFile's result is ignored.
            for (Segment segment : segments)
                DownloadUtils.deleteFile(task.saveDirectory, String.valueOf(segment.id));
            // The size is known now also where the server sent none.
            task.totalSize = target.length();
            task.percent = 100;
            task.state = 5;
            moderator.taskStore.update(task);
            // Completion goes to the task's own listener, after state 5 is saved.
            task.listener.dispatchCompleted(task);
        } catch (IOException e) {
            moderator.fail(task, task.listener, e);
        }
    }
}
