/*
 * Contract that a Service uses to pass on its start, bind and shutdown calls.
 */
package downloader.asdlibs.service;

import android.content.Intent;
import android.os.IBinder;

public interface DownloadServiceDelegate {
    void handleStart(Intent intent,int startFlags, int startId);
    void shutdown();
    IBinder onBind(Intent intent);
}
