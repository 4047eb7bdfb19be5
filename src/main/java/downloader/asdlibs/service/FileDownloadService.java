/*
 * Android service that hands its lifecycle to a DownloadServiceDelegate, which is built in
 * onCreate, receives start and bind calls, and is shut down on destroy.
 */
package downloader.asdlibs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FileDownloadService extends Service {

    private DownloadServiceDelegate delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here because the system calls onCreate before any onStartCommand or onBind, and
        // both of those use it.
        delegate = new DownloadServiceImpl(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        delegate.handleStart(intent, flags, startId);
        // The system recreates a sticky service after killing it and calls onStartCommand with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        delegate.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return delegate.onBind(intent);
    }

    /**
     * Called when a client binds again after all clients had unbound.
     */
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Called when all clients have disconnected.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
