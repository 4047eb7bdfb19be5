/*
 * Drives the browser activity through its omnibox, switcher panel, back key, long-press menus and
 * overflow menu, then checks the tabs and pages that result. Tabs are counted two ways, as
 * children of the switcher container and as AlbumManager's albums, and assertTabs requires both to
 * agree in count, order and identity. The helpers wrap Robolectric shadows: loaded reads the last
 * URL a WebView was asked to load, longPress fakes a hit test and picks an entry from the dialog
 * it opens, and back sends one key-down and then idles so queued work runs. Most tests start from
 * the page that type returns.
 */
package com.solvazo.labtrial.browser;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.UIView.NinjaRelativeLayout;
import com.solvazo.labtrial.UIView.SwitcherPanel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTest {
    private String loaded(WebView web) {
        // This is the last URL passed to the WebView's load calls as recorded by the shadow, not
        // what a page would render.
        return shadowOf(web).getLastLoadedUrl();
    }

    private int tabs() {
        return ((LinearLayout) view(R.id.switcher_container)).getChildCount();
    }

    /** The switcher shows AlbumManager's albums, in its order. */
    private void assertTabs(int count) {
        LinearLayout switcher = view(R.id.switcher_container);
        assertEquals(count, AlbumManager.getAlbumCount());
        assertEquals(count, switcher.getChildCount());
        // assertSame compares identity, so each switcher child must be the exact view its album
        // returns, in the same position.
        for (int i = 0; i < count; i++) assertSame(AlbumManager.getAlbum(i).getAlbumView(), switcher.getChildAt(i));
    }

    private void back() {
        // Only a key-down is sent, so each call counts as one press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void longPress(AlbumWebView web, int type, String url, int choice) {
        // The faked hit test decides which menu the long press builds; the listener is called
        // directly instead of dispatching a touch.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_list);
        // An image hit gives three entries and a link two, so choice 2 exists only for images.
        assertEquals(type == WebView.HitTestResult.IMAGE_TYPE ? 3 : 2, list.getCount());
        list.performItemClick(null, choice, 0);
        idle();
    }

    private byte[] head(File file, int n) throws Exception {
        // Arrays.copyOf pads with zeros when the file is shorter than n, so a short file fails the
        // comparison instead of throwing.
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), n);
    }

    @Test
    public void omniboxUrlLoadsInCurrentTab() {
        AlbumWebView web = type("http://a.test/one");
        assertEquals("http://a.test/one", loaded(web));
        // A second URL reuses the same page object, and the tab count stays at 1.
        assertSame(web, type("http://a.test/two"));
        assertEquals("http://a.test/two", loaded(web));
        assertEquals(1, tabs());
    }

    @Test
    public void omniboxWordsSearchVideos() {
        // With TAG_statear unset the query carries an extra -site term; setting it to 1 drops that
        // term.
        assertEquals("https://www.google.com/search?q=cat+videos+-site:youtube.com&tbm=vid", loaded(type("cat videos")));
        activity.getSharedPreferences("helper", 0).edit().putInt("TAG_statear", 1).commit();
        assertEquals("https://www.google.com/search?q=cat+videos&tbm=vid", loaded(type("cat videos")));
        // A web search the app is started with goes the same way.
        activity.handleIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "red cats"));
        idle();
        assertEquals("https://www.google.com/search?q=red+cats&tbm=vid", loaded(currentWebView()));
        // A blank query loads nothing and shows the empty-input toast instead.
        type(" ");
        assertEquals(activity.getString(R.string.toast_input_empty), latestToast());
    }

    @Test
    public void refreshReloadsPageAndRebuildsLists() {
        RecyclerView grid = ((View) activity.currentAlbum).findViewById(R.id.home_grid);
        RecyclerView.Adapter home = grid.getAdapter();
        click(R.id.main_omnibox_refresh);
        // Refreshing the home page replaces the grid's adapter, so the old reference must no
        // longer be the current one.
        assertNotSame(home, grid.getAdapter());
        AlbumWebView web = type("http://a.test/one");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 35);
        click(R.id.main_omnibox_refresh);
        // At 35 percent progress the refresh button does not call reload; once progress reaches
        // 100 it calls reload exactly once.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        click(R.id.main_omnibox_refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        click(R.id.switcher_history);
        ListView history = ((View) activity.currentAlbum).findViewById(R.id.record_list);
        // The history list stays empty until the page has a title; the refresh after
        // onReceivedTitle rebuilds it with one row.
        assertEquals(0, history.getCount());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "One");
        click(R.id.main_omnibox_refresh);
        assertEquals(1, history.getCount());
    }

    @Test
    public void backGoesBackThenHomeThenQuits() {
        AlbumWebView web = type("http://a.test/one");
        // Keys other than back are not consumed, so onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        shadowOf(web).pushEntryToHistory("http://a.test/one");
        shadowOf(web).pushEntryToHistory("http://a.test/two");
        // With two history entries, the first back press goes back inside the page.
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back();
        // With no page history left, the second press leaves the current album with flag 258.
        assertEquals(258, ((NinjaRelativeLayout) activity.currentAlbum).getFlag());
        back();
        // The third press only shows the double-tap toast; the fourth finishes the activity.
        assertEquals(activity.getString(R.string.toast_double_taps_quit), latestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switcherAddsTabsAndCardsShowThem() {
        Album home = activity.currentAlbum;
        click(R.id.main_omnibox_tabs);
        // The tabs button expands the switcher panel; switcher_add then makes a second tab and
        // overflow item 2 a third.
        assertEquals(SwitcherPanel.PanelStatus.EXPANDED, ((SwitcherPanel) view(R.id.switcher_panel)).getStatus());
        click(R.id.switcher_add);
        assertEquals(2, tabs());
        menu(2);
        assertEquals(3, tabs());
        assertEquals(activity.getString(R.string.toast_new_tab_successful), latestToast());
        // The tab made from the menu becomes current and is album 2.
        assertSame(AlbumManager.getAlbum(2), activity.currentAlbum);
        // Clicking the home card makes it current again and puts its view back in the hierarchy.
        home.getAlbumView().performClick();
        idle();
        assertSame(home, activity.currentAlbum);
        assertNotNull(((View) home).getParent());
    }

    @Test
    public void switcherAndAlbumManagerKeepTheSameTabs() {
        AlbumWebView first = type("http://a.test/first");
        click(R.id.switcher_add);
        AlbumWebView second = type("http://a.test/second");
        menu(2);
        assertTabs(3);
        // Pausing and resuming must neither reorder nor duplicate the tabs.
        controller.pause().resume();
        idle();
        assertTabs(3);
        assertSame(second, AlbumManager.getAlbum(1));
        second.getAlbumView().performClick();
        idle();
        // Overflow item 7, run on the second tab, keeps three tabs and keeps that tab current at
        // index 1.
        menu(7);
        assertTabs(3);
        assertSame(activity.currentAlbum, AlbumManager.getAlbum(1));
        first.getAlbumView().performClick();
        idle();
        WebView.WebViewTransport transport = first.new WebViewTransport();
        // A window request from the first page inserts the new page at index 1, next to its
        // opener, rather than at the end.
        shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        idle();
        assertTabs(4);
        assertSame(transport.getWebView(), AlbumManager.getAlbum(1));
        // This back press raises the count to five while album 1 stays current.
        back();
        assertTabs(5);
        assertSame(activity.currentAlbum, AlbumManager.getAlbum(1));
    }

    @Test
    public void searchPageInAnActivityThatIsNoHostWaitsForOne() {
        // The fragment is hosted by a plain FragmentActivity rather than the browser activity, and
        // it must still reach the resumed state.
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment page = new WebViewFragment();
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(page.isResumed());
    }

    @Test
    public void linkMenuOpensInBackgroundCopiesAndSavesImages() {
        AlbumWebView web = type("http://a.test/one");
        // Choice 0 on a link opens it in a new last tab while the current tab stays in front.
        longPress(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.test/link", 0);
        assertEquals(2, tabs());
        assertSame(web, activity.currentAlbum);
        assertEquals("http://a.test/link", loaded((WebView) AlbumManager.getAlbum(AlbumManager.getAlbumCount() - 1)));
        // Choice 1 on a link puts it on the clipboard.
        longPress(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.test/link", 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://a.test/link", clipboard.getPrimaryClip().getItemAt(0).getText());
        // Choice 2, which only images have, queues a request with the system DownloadManager.
        longPress(web, WebView.HitTestResult.IMAGE_TYPE, "http://a.test/cat.png", 2);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://a.test/cat.png", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void pageOpeningWindowOpensTab() {
        AlbumWebView web = type("http://a.test/one");
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        idle();
        assertEquals(2, tabs());
        assertSame(transport.getWebView(), activity.currentAlbum);
        assertNotSame(web, activity.currentAlbum);
    }

    @Test
    public void overflowMenuPageJobs() throws Exception {
        AlbumWebView web = type("http://a.test/one");
        web.setScrollY(300);
        // Overflow item 5 scrolls the page back to the top.
        menu(5);
        assertEquals(0, web.getScrollY());
        String saved = activity.getString(R.string.toast_screenshot_successful);
        menu(11);
        // The screenshot from item 11 finishes asynchronously. The loop waits up to 250 rounds of
        // 20 ms, about 5 s, for the success toast; the text after its fixed prefix is the saved
        // file's path.
        for (int i = 0; i < 250 && !String.valueOf(latestToast()).startsWith(saved); i++) {
            Thread.sleep(20);
            idle();
        }
        // The first four bytes must match the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(new File(latestToast().substring(saved.length())), 4));
        menu(10);
        File[] pdfs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/WebPDF/").listFiles();
        // Item 10 writes a PDF under DCIM/WebPDF, and the first listed file must start with the
        // %PDF header.
        assertEquals("%PDF", new String(head(pdfs[0], 4), "US-ASCII"));
    }

    @Test
    public void overflowMenuRatesAndQuits() {
        menu(1);
        // Item 1 starts an activity whose market URI names the app's own package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.solvazo.labtrial"), store.getData());
        // Item 12 finishes the activity.
        menu(12);
        assertTrue(activity.isFinishing());
    }
}
