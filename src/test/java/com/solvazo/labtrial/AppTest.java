/*
 * Serves as the base for tests that drive the real MainActivity under Robolectric. launch resets
 * app statics, cuts the network, lets a subclass prepare in beforeLaunch, then builds the activity
 * to the resumed state and drains the main looper. The helpers act as a user would, and each
 * click, typing or menu tap is followed by idle, so posted work runs before the test checks views,
 * toasts or the current tab. stopServer ends the config server after every test.
 */
package com.solvazo.labtrial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.browser.AlbumManager;
import com.solvazo.labtrial.config.RemoteConfig;
import com.solvazo.labtrial.dialogs.AdHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import configserver.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity as the app starts it. The app keeps tabs, the download list and its config in
 * statics (FileProvider its roots), which outlive one test in Robolectric's class loader, so each test starts from none.
 * MainActivity.onDestroy ends the process, so the activity is never destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        AlbumManager.destroyAll();
        AdHolder.adTarget = null;
        setStatic(RemoteConfig.class, "instance", null);
        // Set by reflection; FileProvider gets a fresh empty cache so its roots are read again
        // under this test's application.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // No network, so the omnibox asks no outside host for suggestions.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Runs before the activity is built, so properties and servers set here are seen by
        // onCreate.
        beforeLaunch();
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on that class itself, private ones included; set
        // with a null target needs a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs before the activity starts: a test that needs the config server starts it here. */
    protected void beforeLaunch() throws Exception {
        // An override that starts a server sets this property itself.
        System.setProperty("labtrial.config.url", "");
    }

    @After
    public void stopServer() {
        ConfigServer.stop();
    }

    protected void idle() {
        // Runs main-looper work due within the next 3 s of looper time, so posts delayed by up to
        // that long also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    protected <T extends View> T view(int id) {
        // The return type is whatever the caller assigns; a wrong type fails with
        // ClassCastException at the caller.
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Types text into the omnibox, unfiltered, and presses Go; returns the web tab it leaves current, if any. */
    protected AlbumWebView type(String text) {
        AutoCompleteTextView input = view(R.id.main_omnibox_input);
        input.setText(text, false);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        return activity.currentAlbum instanceof AlbumWebView ? currentWebView() : null;
    }

    /** Opens the overflow menu and taps the item with that id. */
    protected void menu(int id) {
        click(R.id.main_omnibox_overflow);
        // The overflow shows as a popup window whose content is a ListView of MenuItems; the
        // newest popup is the one used.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item with a matching id is clicked, and the id is also passed as the row id.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) list.performItemClick(null, i, id);
        }
        idle();
    }

    protected AlbumWebView currentWebView() {
        return (AlbumWebView) activity.currentAlbum;
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
