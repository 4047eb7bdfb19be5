/*
 * Starts a local config server from stubs/config.json before each launch and points the app at it
 * through a system property, then checks what the fetched config changes. beforeLaunch reads the
 * running test's name from the TestName rule to prepare each case before the activity exists. It
 * may stop the server, swap it for a socket that never answers, add update fields, or seed the
 * rate_app counters. Results are read back from the helper and rate_app preference files.
 */
package com.solvazo.labtrial.config;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import configserver.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteConfigTest extends AppTest {
    @Rule
    public TestName test = new TestName();
    private ServerSocket silent;
    private long launchStart;

    @Override
    protected void beforeLaunch() throws Exception {
        // The server starts for every test, so the cases that need something else change it
        // afterwards.
        String url = ConfigServer.start(new File("stubs/config.json"));
        switch (test.getMethodName()) {
            case "serverDownStartsOnDefaults":
                ConfigServer.stop();
                break;
            case "aSilentServerDoesNotHoldTheLaunch":
                // The socket is bound on loopback but never accepts, so a request to it waits
                // without a reply.
                silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
                // Taken just before launch, so the test measures how long the launch held the
                // thread.
                launchStart = System.currentTimeMillis();
                break;
            case "newerVersionOffersUpdateThatDownloadsApk":
                ConfigServer.put("needupdate", 1);
                ConfigServer.put("numvers", 2);
                ConfigServer.put("newapk", "http://localhost/app.apk");
                break;
            case "rateDialogAfterLaunchesAndTimeAndLaterResetsCount":
                // The count is seeded at 4 and the first launch at one day and one second ago;
                // this launch raises the count to 5.
                prefs(RuntimeEnvironment.getApplication(), "rate_app").edit().putLong("launch_count", 4)
                        .putLong("date_first_launch", System.currentTimeMillis() - 86400000L - 1000).commit();
        }
        // Set after the switch, so the silent socket's URL replaces the server's.
        System.setProperty("labtrial.config.url", url);
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String search(String words) {
        return shadowOf(type(words)).getLastLoadedUrl();
    }

    @Test
    public void launchFetchesConfigAndSearchUsesHomeA() {
        assertEquals("https://duckduckgo.com/?q=", prefs(activity, "helper").getString("TAG_homea", null));
        assertEquals(1, prefs(activity, "helper").getInt("TAG_stopall", 0));
        // The fetched TAG_homea becomes the search prefix, and the encoded words are appended to
        // it.
        assertEquals("https://duckduckgo.com/?q=cat+videos", search("cat videos"));
    }

    @Test
    public void serverDownStartsOnDefaults() {
        // With the server stopped nothing is stored, and search keeps its built-in prefix.
        assertNull(prefs(activity, "helper").getString("TAG_homea", null));
        assertEquals("https://www.google.com/search?q=cat+videos+-site:youtube.com&tbm=vid", search("cat videos"));
    }

    @Test
    public void aSilentServerDoesNotHoldTheLaunch() throws Exception {
        // The fetch itself gives up after 10 s.
        assertTrue(System.currentTimeMillis() - launchStart < 8000);
        // Closing the socket releases its port for later tests.
        silent.close();
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsApk() {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The update dialog's positive button queues one system download for the newapk address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("http://localhost/app.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void rateDialogAfterLaunchesAndTimeAndLaterResetsCount() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, prefs(activity, "rate_app").getLong("launch_count", 0));
        // The neutral button resets launch_count to 0.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, prefs(activity, "rate_app").getLong("launch_count", -1));
    }
}
