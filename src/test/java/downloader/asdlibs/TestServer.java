/*
 * Serves a fixed block of bytes over HTTP on a free localhost port and records what the download
 * code asked for. Requests run on a cached thread pool, so ranges, token, gateAt and gate are
 * shared with handler threads and kept in a synchronized list or in volatiles. handle answers
 * whole-file or Range requests and can hold each response at gateAt until a test opens gate. await
 * and Events are the test side: await runs the main looper, where listener calls land, and Events
 * records each call by name.
 */
package downloader.asdlibs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.task.listener.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: serves random bytes on localhost under /file..., with Range; other paths answer
 * 404. Bytes from gateAt on are held back until gate is opened.
 */
public class TestServer {
    public final byte[] data;
    final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The X-Token header of the latest /file request, or null when that request had none.
     */
    volatile String token;
    /**
     * Long.MAX_VALUE holds nothing back; a test lowers it before starting a download.
     */
    public volatile long gateAt = Long.MAX_VALUE;
    /**
     * It has a single count, so once opened it stays open for every later request.
     */
    public final CountDownLatch gate = new CountDownLatch(1);
    private final HttpServer server;

    public TestServer(int size) throws IOException {
        data = new byte[size];
        // Seeded with the size, so a given size always yields the same bytes.
        new Random(size).nextBytes(data);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each parallel segment its own thread, so one held response does not
        // block the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().startsWith("/file")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        token = exchange.getRequestHeaders().getFirst("X-Token");
        String range = exchange.getRequestHeaders().getFirst("Range");
        long from = 0, to = data.length - 1;
        if (range != null) {
            ranges.add(range);
            // For bytes=100-199 this gives from 100 and to 199; for an open range such as
            // bytes=100-, split yields one part and to stays at the last byte.
            String[] bounds = range.substring("bytes=".length()).split("-");
            from = Long.parseLong(bounds[0]);
            if (bounds.length > 1)
                to = Long.parseLong(bounds[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            exchange.sendResponseHeaders(206, to - from + 1);
        } else {
            exchange.sendResponseHeaders(200, data.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            // held clamps gateAt to the range. For the range 1,000,000-1,999,999 with gateAt
            // 1,572,864, 572,864 bytes go out now and the rest after the gate. A range that starts
            // past gateAt sends nothing yet, and one that ends before it is sent whole with no
            // wait.
            long held = Math.max(from, Math.min(to + 1, gateAt));
            out.write(data, (int) from, (int) (held - from));
            // Flushed so the client gets the first part while this thread blocks on the gate.
            out.flush();
            // If the gate stays shut for 30 seconds, the rest is never written and the response
            // ends short.
            if (held <= to && gate.await(30, TimeUnit.SECONDS))
                out.write(data, (int) held, (int) (to + 1 - held));
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /**
     * Bytes asked for by the Range requests logged so far.
     */
    long rangedBytes() {
        // Every logged range needs both bounds; bytes=0-1023 adds 1,024.
        long sum = 0;
        // Copied first, because handler threads may add to the list while it is being read.
        for (String range : new ArrayList<>(ranges)) {
            String[] bounds = range.substring("bytes=".length()).split("-");
            sum += Long.parseLong(bounds[1]) - Long.parseLong(bounds[0]) + 1;
        }
        return sum;
    }

    public static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Runs the main looper (where listeners are called) until the condition holds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Delivers everything posted to the main looper so far, which is where the listeners
            // are called.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Records the events it gets and hands each on to next, if any (as DownloadListAdapter's
     * callback does to its NotificationListener).
     */
    static class Events extends DownloadListener {
        /**
         * Event names in arrival order, with duplicates kept; tests clear it to look only at later
         * events.
         */
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());
        private final DownloadListener next;

        Events(DownloadListener next) {
            this.next = next;
        }

        boolean has(String name) {
            return names.contains(name);
        }

        @Override
        public void onAdded(DownloadTask task) {
            names.add("added");
            if (next != null) next.onAdded(task);
        }

        @Override
        public void onError(DownloadTask task, Exception e) {
            names.add("error");
            if (next != null) next.onError(task, e);
        }

        @Override
        public void onProgressChanged(DownloadTask task, int taskId, double progress, long downloadedBytes, int speed) {
            names.add("progressChanged");
            if (next != null) next.onProgressChanged(task, taskId, progress, downloadedBytes, speed);
        }

        @Override
        public void onProgress(DownloadTask task, long downloadedBytes, long downloadSize) {
            names.add("progress");
            if (next != null) next.onProgress(task, downloadedBytes, downloadSize);
        }

        @Override
        public void onPaused(DownloadTask task) {
            names.add("paused");
            if (next != null) next.onPaused(task);
        }

        @Override
        public void onStarted(DownloadTask task, long downloadedBytes, long downloadSize) {
            names.add("started");
            if (next != null) next.onStarted(task, downloadedBytes, downloadSize);
        }

        @Override
        public void onCompleted(DownloadTask task) {
            names.add("completed");
            if (next != null) next.onCompleted(task);
        }

        @Override
        public void onRetrying(DownloadTask task, long downloadedBytes, long downloadSize) {
            names.add("retrying");
            if (next != null) next.onRetrying(task, downloadedBytes, downloadSize);
        }
    }
}
