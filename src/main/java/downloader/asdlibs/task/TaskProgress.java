/*
 * Builds a display snapshot of a DownloadTask. bindTask copies the task's fields, works out the
 * bytes on disk and the percent done, and returns this so calls can be chained. More bytes can
 * then be added with addDownloaded.
 */
package downloader.asdlibs.task;

import downloader.asdlibs.util.file.DownloadUtils;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.database.model.Segment;

import java.util.List;


public class TaskProgress {

    public double progressRatio;
    private long totalSize;
    private boolean resumable;
    private String filePath,name,sourceUrl;
    private String extension;
    private long downloaded;
    private int threads;
    private int status;
    private double percent;
    private boolean priority;
    private int downloadId;


    public TaskProgress bindTask(DownloadTask task, List<Segment> segments) {

        downloadId = task.downloadId;
        name = task.fileName;
        status = task.state;
        resumable = task.resumable;
        sourceUrl = task.url;
        totalSize = task.totalSize;
        extension = task.extension;
        threads = task.chunkCount;
        priority = task.priority;
        // Example: savePath "/sdcard/dl", fileName "clip" and extension "mp4" give
        // "/sdcard/dl/clip.mp4".
        filePath = task.savePath+"/"+task.fileName+"."+task.extension;
        // Must come after totalSize is set, because calculatePercent divides by that field.
        percent = calculatePercent(task, segments);
        return this;
    }

    private double calculatePercent(DownloadTask task, List<Segment> segments) {
        double p;

        // States 4 and 5 skip the disk scan (5 has joined and deleted its chunk files) and report
        // the full size at 100.
        if (task.state != 4 && task.state != 5) {
            // Sum the sizes of the segment files already on disk, from 0 on every bind.
            downloaded = 0;
            for (Segment s:segments
                 ) {
                downloaded += DownloadUtils.getFileSize(task.saveDirectory,String.valueOf(s.id));
            }

            if (totalSize > 0){
                // Example: segment files of 300 and 200 bytes with totalSize 1000 give 50.0.
                p = ((float)downloaded / totalSize) * 100;
            }else{
                // A zero or unknown total reports 0 instead of dividing.
                p = 0;
            }
        } else {
            downloaded = task.totalSize;
            p = 100;
        }
        return p;
    }

    public long getTotalSize() {
        return totalSize;
    }
    public long addDownloaded(long value) {
        // Returns the new running total.
        return downloaded += value;
    }
    public boolean isResumable() {
        return resumable;
    }

}
