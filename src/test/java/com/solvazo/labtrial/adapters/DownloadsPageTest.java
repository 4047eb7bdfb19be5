/*
 * Tests downloads end to end through the UI. A page from a local TestServer is opened in a web tab
 * and media is reported to the app as the web view would. The FAB's form starts a download, and
 * the tests wait on the DownloadManager status (5 finished, 3 paused) before checking the row
 * views, the saved file's bytes and the intents the row buttons start. Rows and the manager are
 * reached through AdHolder.adTarget, whose items are the list rows and which AppTest resets before
 * each launch.
 */
package com.solvazo.labtrial.adapters;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvazo.labtrial.Activites.ItemListFragment;
import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.UIView.MyPlayerActivity;
import com.solvazo.labtrial.dialogs.AdHolder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import downloader.asdlibs.DownloadManager;
import downloader.asdlibs.TestServer;
import downloader.asdlibs.database.model.DownloadTask;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static downloader.asdlibs.TestServer.await;
import static downloader.asdlibs.TestServer.read;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Downloads page (ItemListFragment's DownloadListAdapter rows) and the media FAB's
 * download form on the running MainActivity; files served by a TestServer.
 */
public class DownloadsPageTest extends AppTest {
    /**
     * Made on the first openPage of a test and shared by all pages and downloads in it; its data
     * is what every saved or shared file is compared with.
     */
    private TestServer server;
    private AlbumWebView web;

    @After
    public void openGate() {
        // Counted down after every test, so nothing waiting on the gate stays blocked once the
        // test ends.
        if (server != null) server.gate.countDown();
    }

    private void openPage(String path) throws Exception {
        // 200 << 10 is 204800.
        if (server == null) server = new TestServer(200 << 10);
        web = type(server.url(path));
    }

    private void report(String media) {
        // Goes through the web view client's shouldOverrideUrlLoading, the path a followed link
        // takes, instead of loading the media.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url(media));
        idle();
    }

    private Dialog form() {
        view(R.id.fab).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private EditText field(Dialog dialog, int index) {
        List<EditText> fields = new ArrayList<>();
        // Collected depth-first in view order: index 0 is the name field and 1 the url field, as
        // the tests' asserts show.
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        return fields.get(index);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // A view that matches is not searched further, so matches nested inside it are skipped.
        if (type.isInstance(v)) out.add(type.cast(v));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /**
     * The form is a support-library AlertDialog, unlike the platform dialogs that the row buttons
     * open.
     */
    private static void press(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
    }

    /** Reports media on the page, taps the FAB and presses Download, with the name given if any. */
    private DownloadTask start(String media, String name) {
        report(media);
        Dialog form = form();
        if (name != null) field(form, 0).setText(name);
        press(form, BUTTON_POSITIVE);
        idle();
        List<DownloadTask> rows = rows();
        // The new task is taken as the last DownloadTask in the adapter; rows skips items of other
        // types.
        return rows.get(rows.size() - 1);
    }

    private DownloadTask download(String media, String name) throws Exception {
        final DownloadTask task = start(media, name);
        // computeTaskId gives the manager's key for the task; status 5 means the file is complete.
        await(() -> manager().getStatus(task.computeTaskId()) == 5);
        idle();
        return task;
    }

    /** The interstitial counter that a finished download, a share and a play each move on. */
    private long adCount() {
        // Defaults to 1 when the key was never written, so the first finished download brings it
        // to 2.
        return activity.getSharedPreferences("rate_app", 0).getLong("countadss", 1);
    }

    private DownloadManager manager() {
        return AdHolder.adTarget.downloadManager;
    }

    private List<DownloadTask> rows() {
        List<DownloadTask> rows = new ArrayList<>();
        for (int i = 0; i < AdHolder.adTarget.getItemCount(); i++)
            if (AdHolder.adTarget.getItem(i) instanceof DownloadTask) rows.add((DownloadTask) AdHolder.adTarget.getItem(i));
        return rows;
    }

    private RecyclerView list() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ItemListFragment) return f.getView().findViewById(android.R.id.list);
        return null;
    }

    /** The view of the task's row, scrolled into the list. */
    private <T extends View> T row(DownloadTask task, int id) {
        int position = 0;
        while (AdHolder.adTarget.getItem(position) != task) position++;
        // A RecyclerView binds holders only for positions on screen, so the row is scrolled in and
        // laid out before its holder is looked up.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private File file(DownloadTask task) {
        return new File(task.savePath, task.fileName);
    }

    private void assertSharesFile(Intent chooser, DownloadTask task) throws Exception {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Exactly the file's length is read; readFully throws if the shared content is shorter.
        byte[] shared = new byte[(int) file(task).length()];
        // Read through the content resolver, so the shared uri must resolve to the saved file.
        new DataInputStream(activity.getContentResolver().openInputStream(send.getData())).readFully(shared);
        assertArrayEquals(server.data, shared);
    }

    private void popupItem(DownloadTask task, int index) {
        row(task, R.id.share2).performClick();
        idle();
        // The popup that share2 opens is the newest window.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<ListView> menus = new ArrayList<>();
        collect(windows.get(windows.size() - 1), ListView.class, menus);
        // The index picks the entry: these tests use 0 for wallpaper, 1 for the website and 3 for
        // share.
        menus.get(0).performItemClick(null, index, index);
        idle();
    }

    /** A finished download on a facebook page, whose file has a frame and a duration of 2:05. */
    private DownloadTask finishedVideo() throws Exception {
        openPage("/facebook.com/watch");
        // The path the download lands on: external storage's Download folder with the name clip
        // plus the url's .mp4, as the assert below checks.
        String path = new File(Environment.getExternalStorageDirectory(), "Download/clip.mp4").getPath();
        // Registered before the file exists: 125000 ms shows as 02:05, and the frame below sits at
        // 62_500_000 µs, 62.5 s, half that duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(path, 62_500_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        DownloadTask task = download("/file.mp4", "clip");
        assertEquals(path, file(task).getPath());
        return task;
    }

    @Test
    public void mediaFoundOnAPageIsDownloadedThroughTheForm() throws Exception {
        openPage("/page.html");
        report("/file.mp4");
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        Dialog form = form();
        // The name field starts with the page title.
        assertEquals(web.getTitle(), field(form, 0).getText().toString());
        assertEquals(server.url("/file.mp4"), field(form, 1).getText().toString());
        // The url can be edited, and the task keeps the edited one.
        field(form, 1).setText(server.url("/file.mp4?quality=hd"));
        press(form, BUTTON_POSITIVE);
        idle();
        assertFalse(form.isShowing());
        // Pressing Download moves the pager to the downloads page, item 2; the browser is item 1.
        assertEquals(2, ((ViewPager) view(R.id.pager)).getCurrentItem());
        final DownloadTask task = rows().get(0);
        assertEquals(server.url("/file.mp4?quality=hd"), task.url);
        await(() -> manager().getStatus(task.computeTaskId()) == 5);
        idle();
        assertArrayEquals(server.data, read(file(task)));
        assertEquals(web.getTitle(), ((TextView) row(task, R.id.title)).getText().toString());
        assertEquals("100%", ((TextView) row(task, R.id.percent)).getText().toString());
    }

    @Test
    public void pageScriptReportsShowTheFabWithTheirSource() throws Exception {
        openPage("/page.html");
        AlbumWebView.MediaReport script = (AlbumWebView.MediaReport) shadowOf(web).getJavascriptInterface("MediaReport");
        // Two sources in one JSON array; the form offers the first.
        script.onVideoSourcesItercept("[\"" + server.url("/v1.mp4") + "\",\"" + server.url("/v2.mp4") + "\"]", "Clip");
        idle();
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        Dialog form = form();
        assertEquals(server.url("/v1.mp4"), field(form, 1).getText().toString());
        press(form, BUTTON_NEGATIVE);
        // A later audio report replaces the video source in the form.
        script.onAudioSrcItercept(server.url("/a.mp3"), "Song");
        idle();
        assertEquals(server.url("/a.mp3"), field(form(), 1).getText().toString());
    }

    @Test
    public void formWithTheNameLeftEmptyIsRefused() throws Exception {
        openPage("/page.html");
        report("/file.mp4");
        Dialog form = form();
        field(form, 0).setText("");
        press(form, BUTTON_POSITIVE);
        idle();
        // An empty name keeps the form open with an error on the field and starts nothing.
        assertTrue(form.isShowing());
        assertNotNull(field(form, 0).getError());
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void playButtonPausesARunningRowAndResumesAPausedOne() throws Exception {
        openPage("/page.html");
        // gateAt is half the data, 102400 bytes; the wait below passes once the download reaches
        // exactly that point.
        server.gateAt = server.data.length / 2;
        final DownloadTask task = start("/file.mp4", "clip");
        final int id = task.computeTaskId();
        await(() -> manager().getDownloadedSize(id) == server.gateAt);
        row(task, R.id.Img_clic).performClick();
        idle();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pause), shadowOf(ask).getMessage().toString());
        // Confirms the pause, which Moderator's workers check only between reads.
        ask.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // Opening the gate lets the worker's pending read return, after which it sees the pause
        // and stops, so status 3 follows.
        server.gate.countDown();
        await(() -> manager().getStatus(id) == 3);
        idle();
        assertTrue(((TextView) row(task, R.id.message)).getText().toString().startsWith("Download Paused"));
        // A second tap on a paused row resumes it with no dialog; the file must then match whole,
        // so the resumed part was appended at the right offset.
        row(task, R.id.Img_clic).performClick();
        await(() -> manager().getStatus(id) == 5);
        assertArrayEquals(server.data, read(file(task)));
    }

    @Test
    public void removeDialogRemovesTheRowWithOrWithoutTheFile() throws Exception {
        openPage("/page.html");
        DownloadTask kept = download("/file-a.mp4", "a"), deleted = download("/file-b.mp4", "b");
        for (DownloadTask task : new DownloadTask[]{kept, deleted}) {
            row(task, R.id.remove).performClick();
            idle();
            // Positive keeps the file and negative deletes it along with the row.
            ShadowAlertDialog.getLatestAlertDialog().getButton(task == kept ? BUTTON_POSITIVE : BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(rows().contains(task));
            // Either choice removes the task from the database.
            assertNull(manager().database.getTask(task.computeTaskId()));
        }
        assertArrayEquals(server.data, read(file(kept)));
        assertFalse(file(deleted).exists());
    }

    @Test
    public void shareButtonAndPopupMenuShareTheFileAndGoToTheWebsite() throws Exception {
        openPage("/page.html");
        DownloadTask task = download("/file.mp4", "clip");
        // A finished download moves the counter from 1 to 2, and a share moves it to 3.
        assertEquals(2, adCount());
        row(task, R.id.share).performClick();
        assertSharesFile(shadowOf(activity).getNextStartedActivity(), task);
        assertEquals(3, adCount());
        popupItem(task, 3);
        assertSharesFile(shadowOf(activity).getNextStartedActivity(), task);
        popupItem(task, 1);
        // The website item reloads the page the media came from and switches back to the browser,
        // item 1.
        assertEquals(server.url("/page.html"), shadowOf(web).getLastLoadedUrl());
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
    }

    @Test
    public void popupMenuSetsTheThumbnailAsWallpaper() throws Exception {
        DownloadTask task = finishedVideo();
        popupItem(task, 0);
        // The wallpaper is set for the system screen from the registered frame.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(activity.getString(R.string.setwallpaper), latestToast());
    }

    @Test
    public void finishedRowShowsItsThumbnailAndDuration() throws Exception {
        DownloadTask task = finishedVideo();
        final ImageView thumbnail = row(task, R.id.imageview);
        // The thumbnail loads after binding, so the test waits until the drawable is a bitmap;
        // width 64 is that of the registered frame.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        TextView duration = row(task, R.id.duration);
        assertEquals("02:05", duration.getText().toString());
        assertEquals(View.VISIBLE, duration.getVisibility());
    }

    @Test
    public void tappingAFinishedRowPlaysItsFile() throws Exception {
        openPage("/page.html");
        // A thumbnail cache that cannot be written leaves the row without one.
        assertTrue(new File(AdHolder.adTarget.privateDirectory, String.valueOf("clip.mp4".hashCode())).mkdirs());
        DownloadTask task = download("/file.mp4", "clip");
        row(task, R.id.card_view).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Playing moves the counter as a share does, here from 2 to 3.
        assertEquals(3, adCount());
        // The player intent carries the folder and the name separately, in save_address1 and name.
        File file = new File(play.getStringExtra("save_address1"), play.getStringExtra("name"));
        assertArrayEquals(server.data, read(file));
        ViewGroup content = Robolectric.buildActivity(MyPlayerActivity.class, play).setup().get().findViewById(android.R.id.content);
        // The player's first content child is a VideoView set to the file's absolute path.
        assertEquals(file.getAbsolutePath(), shadowOf((VideoView) content.getChildAt(0)).getVideoPath());
    }
}
