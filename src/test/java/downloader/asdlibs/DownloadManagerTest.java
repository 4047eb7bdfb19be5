/*
 * Drives DownloadManager end to end against a local TestServer under Robolectric. Each test builds
 * a manager through newManager (construct, init, configure, in that order), adds a task with a
 * recording TestServer.Events listener and starts it. It then calls await, which runs the main
 * looper until the expected event name has been recorded. The checks read the saved file, the
 * Range requests the server logged, getStatus and the state kept in manager.database. The tests
 * expect 5 after completion, 3 after a pause and 6 after an error.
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

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.task.listener.DownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The engine as DownloadListAdapter drives it (initDownloadManager, addDownload, the
 * play/pause/delete buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DownloadManager manager;

    @Before
    public void setUp() {
        manager = newManager();
    }

    private DownloadManager newManager() {
        DownloadManager manager = new DownloadManager(context);
        manager.init();
        manager.configure("downloadManager/.chuncks", Environment.DIRECTORY_DOWNLOADS + "/", 5 + 7);
        return manager;
    }

    private DownloadTask add(String url, DownloadListener listener) {
        // Every task gets the title clip and the type video, which
        // tasksComeBackFromTheStoreInANewManager reads back through findByType and title.
        return manager.addTask("clip.mp4", url, false, true, "mp4", listener, "http://site/page", "", "clip", "", "video");
    }

    @Test
    public void downloadsInSegmentsAndStoresTheTaskCompleted() throws Exception {
        TestServer server = new TestServer(3 << 20);
        final TestServer.Events events = new TestServer.Events(null);
        DownloadTask task = add(server.url("/file.mp4"), events);
        manager.start(task);
        await(() -> events.has("completed"));

        assertArrayEquals(server.data, read(new File(task.savePath, task.fileName)));
        assertTrue(events.has("progress") && events.has("progressChanged"));
        // 3 << 20 is 3,145,728 bytes, and the server logged four Range requests for it, so the
        // file came in four segments.
        assertEquals(4, server.ranges.size());
        assertEquals(5, manager.database.getTask(task.computeTaskId()).state);
    }

    @Test
    public void resumesAPausedDownloadWithoutFetchingAgain() throws Exception {
        final TestServer server = new TestServer(3 << 20);
        // Every response stops at byte 1,572,864 until the gate opens, so the downloaded size
        // stalls exactly there and the stop happens at a known point.
        server.gateAt = server.data.length / 2;
        final TestServer.Events events = new TestServer.Events(null);
        final DownloadTask task = add(server.url("/file.mp4"), events);
        final int id = task.computeTaskId();
        manager.start(task);
        await(() -> manager.getDownloadedSize(id) == server.gateAt);
        manager.stop(id);
        // Stopping before the gate opens keeps the held-back bytes out of the first run; opening
        // it afterwards lets the blocked server threads finish.
        server.gate.countDown();
        await(() -> events.has("paused"));
        assertEquals(3, manager.getStatus(id));

        long had = manager.getDownloadedSize(id);
        // Cleared so that rangedBytes counts only the requests made by resume.
        server.ranges.clear();
        manager.resume(id, events);
        await(() -> events.has("completed"));
        assertArrayEquals(server.data, read(new File(task.savePath, task.fileName)));
        // If had is 1,572,864, the resumed Range requests must ask for exactly the other 1,572,864
        // bytes, none of them twice.
        assertEquals(server.data.length - had, server.rangedBytes());
    }

    @Test
    public void aMissingFileEndsInErrorAndIsStoredFailed() throws Exception {
        TestServer server = new TestServer(10);
        final TestServer.Events events = new TestServer.Events(null);
        // The path does not start with /file, so TestServer answers 404.
        DownloadTask task = add(server.url("/missing.mp4"), events);
        manager.start(task);
        await(() -> events.has("error"));
        assertEquals(6, manager.getStatus(task.computeTaskId()));
    }

    @Test
    public void deleteRemovesTheTaskWithItsChunksAndKeepsTheSavedFile() throws Exception {
        final TestServer server = new TestServer(256 << 10);
        server.gateAt = server.data.length / 2;
        final TestServer.Events paused = new TestServer.Events(null);
        final DownloadTask halfDone = add(server.url("/file-a.mp4"), paused);
        manager.start(halfDone);
        await(() -> manager.getDownloadedSize(halfDone.computeTaskId()) == server.gateAt);
        manager.stop(halfDone.computeTaskId());
        server.gate.countDown();
        await(() -> paused.has("paused"));
        // The chunk directory is counted before the delete, to see how many entries the delete
        // removes.
        File chunks = new File(halfDone.saveDirectory);
        int files = chunks.list().length;

        assertTrue(manager.delete(halfDone.computeTaskId(), true));
        assertEquals(files - 1, chunks.list().length);
        assertNull(manager.database.getTask(halfDone.computeTaskId()));

        final TestServer.Events completed = new TestServer.Events(null);
        // The gate was opened above and stays open, so this download runs to the end even though
        // gateAt is still half the file.
        DownloadTask done = add(server.url("/file-b.mp4"), completed);
        manager.start(done);
        await(() -> completed.has("completed"));
        File saved = new File(done.savePath, done.fileName);
        assertTrue(saved.exists());
        // For a completed task, delete drops the stored record but leaves the saved file in place.
        manager.delete(done.computeTaskId(), true);
        assertTrue(saved.exists());
        assertNull(manager.database.getTask(done.computeTaskId()));
    }

    @Test
    public void anEventPostedBeforeTheListenerIsClearedStillReachesIt() {
        TestServer.Events events = new TestServer.Events(null);
        manager.setListener(events);
        manager.addTask("http://127.0.0.1:1/file.bin", context.getCacheDir().getPath(), 5, null);
        // The listener is cleared before the looper runs, so the added event is still queued; the
        // test expects it to reach the listener that was set when it was posted.
        manager.setListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.has("added"));
    }

    @Test
    public void tasksComeBackFromTheStoreInANewManager() {
        // The task is added but not started; only its stored record is checked.
        DownloadTask task = add("http://127.0.0.1:1/file.mp4", null);

        List<DownloadTask> stored = newManager().database.findByType("video");
        assertEquals(1, stored.size());
        assertEquals(task.computeTaskId(), stored.get(0).computeTaskId());
        assertEquals("clip", stored.get(0).title);
        assertEquals(task.savePath, stored.get(0).savePath);
    }
}
