/*
 * Binds FileDownloadService the way a client does: DownloadServiceStub.Stub.asInterface wraps the
 * binder from onBind, and a TransferEventRelay is registered as its callback. The relay passes the
 * engine's events through a ListenerDispatcher to the shared Events recorder, which await polls
 * while it runs the main looper. Each task is named by an id the test picks (77 to 80) and is
 * fetched from TestServer into the external Download folder. Results are checked through the
 * binder getters, the recorded events, the files on disk and the posted notification.
 */
package downloader.asdlibs;

import static downloader.asdlibs.TestServer.await;
import static downloader.asdlibs.TestServer.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;

import downloader.asdlibs.database.DownloadServiceStub;
import downloader.asdlibs.database.FileDownloadHeader;
import downloader.asdlibs.database.FileDownloadTransferModel;
import downloader.asdlibs.database.TransferCallback;
import downloader.asdlibs.database.TaskStore;
import downloader.asdlibs.service.FileDownloadService;
import downloader.asdlibs.service.TransferEventRelay;
import downloader.asdlibs.task.listener.ListenerDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A client binds FileDownloadService and hears the engine through a TransferEventRelay.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each task saves here under the last part of its URL, file.bin; the removal test expects the
     * folder to end up empty.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Download");
    private final TestServer.Events events = new TestServer.Events(null);
    private DownloadServiceStub service;
    private TransferEventRelay relay;

    /** A client whose process has died since it registered: every call to it fails. */
    private static class DeadClient extends TransferCallback.Stub {
        /**
         * Every callback throws DeadObjectException, as a binder call to a client whose process
         * has died does.
         */
        private static void dead() throws RemoteException {
            throw new DeadObjectException();
        }

        public void onProgress(FileDownloadTransferModel task, long current, long total) throws RemoteException { dead(); }
        public void onRetryProgress(FileDownloadTransferModel task, long curr, long total) throws RemoteException { dead(); }
        public void onSpeedUpdate(FileDownloadTransferModel task, double progress, long downloadedBytes, int speed) throws RemoteException { dead(); }
        public void onPausedProgress(FileDownloadTransferModel task, long downloaded, long total) throws RemoteException { dead(); }
        public void onTaskStarted(FileDownloadTransferModel task) throws RemoteException { dead(); }
        public void onTaskPaused(FileDownloadTransferModel task) throws RemoteException { dead(); }
        public void onTaskCompleted(FileDownloadTransferModel task) throws RemoteException { dead(); }
        public void onTaskError(FileDownloadTransferModel task, String error) throws RemoteException { dead(); }
        public void onTaskWarn(FileDownloadTransferModel model) throws RemoteException { dead(); }
    }

    @Before
    public void bind() throws Exception {
        FileDownloadService host = Robolectric.buildService(FileDownloadService.class).create().get();
        service = DownloadServiceStub.Stub.asInterface(host.onBind(new Intent(context, FileDownloadService.class)));
        // The relay gets its own TaskStore on the same context, and its dispatcher hands each
        // event to events.
        relay = new TransferEventRelay(new TaskStore(context), new ListenerDispatcher(events));
        service.registerCallback(relay);
    }

    @Test
    public void downloadsAndReportsThroughTheRelay() throws Exception {
        // A dead client held ahead of the relay (RemoteCallbackList keeps its clients in hash order).
        DeadClient dead;
        // Draws new clients until one hashes no higher than the relay. The broadcast then reaches
        // the dead client first, and the test shows that its failure does not keep the relay from
        // hearing the download.
        do dead = new DeadClient(); while (dead.hashCode() > relay.hashCode());
        service.registerCallback(dead);
        TestServer server = new TestServer(300 << 10);
        // 77 is the id the test chooses; the getters, removeTask and findTaskById below all use
        // it.
        service.addTask(server.url("/file.bin"), folder.getPath(), 77);
        await(() -> events.has("completed"));

        assertTrue(events.has("added") && events.has("progress") && events.has("progressChanged"));
        assertArrayEquals(server.data, read(new File(folder, "file.bin")));
        // Both counts equal the 307,200 bytes served (300 << 10).
        assertEquals(server.data.length, service.getTotalBytes(77));
        assertEquals(server.data.length, service.getDownloadedBytes(77));
        assertEquals(5, service.getTaskStatus(77));
        // Unlike DownloadManager.delete in DownloadManagerTest, removeTask here also deletes the
        // finished file.
        service.removeTask(77);
        assertNull(service.findTaskById(77));
        assertFalse(new File(folder, "file.bin").exists());
    }

    @Test
    public void aTaskRemovedWhileRunningReportsNothingMoreAndLeavesNoFile() throws Exception {
        final TestServer server = new TestServer(300 << 10);
        // Every response halts at byte 153,600, half the file, until the gate opens.
        server.gateAt = server.data.length / 2;
        service.addTask(server.url("/file.bin"), folder.getPath(), 80);
        await(() -> service.getDownloadedBytes(80) == server.gateAt);
        // The task reports again while the main looper waits, so its events are queued when it goes.
        Thread.sleep(600);
        // Only events that arrive after this point count.
        events.names.clear();
        server.gate.countDown();
        // The gate opens just before removal, so the task may still be writing when removeTask
        // runs; idling the looper then delivers anything queued, and none of it may reach events.
        service.removeTask(80);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.names.isEmpty());
        assertNull(service.findTaskById(80));
        // No partial file or chunk of the removed task stays in the folder.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void pausesThroughTheBinder() throws Exception {
        final TestServer server = new TestServer(300 << 10);
        server.gateAt = server.data.length / 2;
        // The header goes out with the task's requests; TestServer keeps the X-Token of the latest
        // request, which is checked below.
        service.addTaskWithHeader(server.url("/file.bin"), folder.getPath(), 78, 3,
                new FileDownloadHeader().add("X-Token", "secret"));
        await(() -> service.getDownloadedBytes(78) == server.gateAt);
        assertTrue(service.pauseTask(78));
        server.gate.countDown();
        await(() -> events.has("paused"));
        assertEquals(3, service.getTaskStatus(78));
        // token is overwritten by every request, so this shows that the last request still carried
        // the header.
        assertEquals("secret", server.token);
    }

    @Test
    public void notificationModeEndsTheTaskNotificationSayingCompleted() throws Exception {
        TestServer server = new TestServer(64 << 10);
        // The notification is posted under the task id, 79, and its text must mention completed
        // once the download ends.
        service.setNotificationMode(true);
        service.addTask(server.url("/file.bin"), folder.getPath(), 79);
        await(() -> events.has("completed"));
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(79);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("completed"));
    }
}
