/*
 * Checks bookmarks, history, home items and omnibox suggestions end to end. Pages are played
 * through visit, which fires the finish, history and title callbacks a WebView would. Results are
 * read both through the UI lists and directly from BrowserDatabase. Each direct read opens,
 * queries and closes its own connection. rows and section build each row's view from its adapter
 * and read the title text, so the assertions check what a user would see. suggest polls the
 * omnibox adapter because suggestions arrive asynchronously.
 */
package com.solvazo.labtrial.database;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.UIView.HomeGridAdapter;
import com.solvazo.labtrial.UIView.SearchEntry;
import com.solvazo.labtrial.browser.HomeFragment;
import com.solvazo.labtrial.util.FileUtils;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserDataTest extends AppTest {
    private static final String PAGE = "http://alpha.test/";

    /** Loads url from the omnibox and plays the page: finished, in history, titled. */
    private AlbumWebView visit(String url, String title) {
        AlbumWebView page = type(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, title);
        // Idling runs the work the callbacks posted, such as history writes.
        idle();
        return page;
    }

    private boolean bookmarked(String url) {
        BrowserDatabase database = new BrowserDatabase(activity);
        database.open(false);
        boolean bookmarked = database.isBookmarked(url);
        database.close();
        return bookmarked;
    }

    private List<String> rows(ListAdapter adapter, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView forces a new row view, and a fresh ListView serves as its parent.
            texts.add(((TextView) adapter.getView(i, null, new ListView(activity)).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Types text into the omnibox and returns the titles it suggests, once count have come (5 s at most). */
    private List<String> suggest(String text, int count) throws Exception {
        AutoCompleteTextView omnibox = view(R.id.main_omnibox_input);
        omnibox.requestFocus();
        omnibox.setText(text);
        // At most 500 rounds of 10 ms bound the wait at 5 s; each round idles the main looper so
        // posted results reach the adapter.
        for (int i = 0; i < 500 && omnibox.getAdapter().getCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Whatever has arrived is returned, so a shortfall fails as a list mismatch rather than a
        // timeout.
        return rows(omnibox.getAdapter(), R.id.complete_item_title);
    }

    private ListView recordList() {
        return ((View) activity.currentAlbum).findViewById(R.id.record_list);
    }

    @Test
    public void bookmarkButtonAddsThenRemoves() {
        click(R.id.main_omnibox_bookmark);
        // Before any page is loaded, the bookmark button refuses with a toast.
        assertEquals("This page cannot be bookmarked", latestToast());
        // The 16x16 favicon makes the bookmark save an icon file named from the URL plus .png.
        shadowOf(visit(PAGE, "Alpha")).setFavicon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        click(R.id.main_omnibox_bookmark);
        assertEquals("Bookmark added", latestToast());
        assertTrue(bookmarked(PAGE));
        assertNotNull(FileUtils.findFile(activity, FileUtils.urlToFileName(PAGE) + ".png"));
        click(R.id.main_omnibox_bookmark);
        assertEquals("Bookmark removed", latestToast());
        assertFalse(bookmarked(PAGE));
    }

    @Test
    public void overflowAddsBookmark() {
        visit(PAGE, "Alpha");
        menu(4);
        assertEquals("Bookmark added", latestToast());
        assertTrue(bookmarked(PAGE));
    }

    @Test
    public void bookmarksListSortedByTitleOpensEntry() {
        BrowserDatabase database = new BrowserDatabase(activity);
        database.open(true);
        database.addBookmark(new Bookmark("Alpha", "http://a.test/", 1));
        database.addBookmark(new Bookmark("Beta", "http://b.test/", 2));
        database.close();
        click(R.id.switcher_bookmarks);
        // The list is sorted by title, so position 1 is Beta.
        assertEquals(List.of("Alpha", "Beta"), rows(recordList().getAdapter(), R.id.record_item_title));
        recordList().performItemClick(null, 1, 1);
        idle();
        assertEquals("http://b.test/", shadowOf(currentWebView()).getLastLoadedUrl());
        // Overflow item 7 rebuilds the list and keeps the same order.
        menu(7);
        assertEquals(List.of("Alpha", "Beta"), rows(recordList().getAdapter(), R.id.record_item_title));
    }

    private List<String> section(RecyclerView grid, int section) {
        HomeGridAdapter adapter = (HomeGridAdapter) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Header rows are skipped, and getSectionPosition maps a flat position to its section.
            if (!adapter.isHeader(i) && adapter.getSectionPosition(i).getSection() == section) {
                // Holders are created and bound by hand, because rows off screen have no attached
                // view.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                titles.add(((TextView) holder.itemView.findViewById(R.id.home_grid_item_title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void visitedPageInHistoryAndHomeGrid() {
        visit(PAGE, "Alpha");
        click(R.id.switcher_history);
        assertEquals(List.of("Alpha"), rows(recordList().getAdapter(), R.id.record_item_title));
        click(R.id.switcher_add);
        RecyclerView grid = ((View) activity.currentAlbum).findViewById(R.id.home_grid);
        // The visited page shows in sections 1 and 3 of a new tab's home grid.
        assertEquals(List.of("Alpha"), section(grid, 1));
        assertEquals(List.of("Alpha"), section(grid, 3));
    }

    @Test
    public void addToHomeSavesIconAndEntryOnce() {
        menu(3);
        // With no page loaded, adding to the home page fails.
        assertEquals("Could not add to the home page", latestToast());
        visit(PAGE, "Alpha");
        menu(3);
        assertEquals("Added to the home page", latestToast());
        BrowserDatabase database = new BrowserDatabase(activity);
        database.open(false);
        List<SearchEntry> home = database.getHomeItems();
        database.close();
        assertEquals(PAGE, home.get(0).getUrl());
        // The stored label names the saved icon file.
        assertNotNull(FileUtils.findFile(activity, home.get(0).getLabel()));
        menu(3);
        // A second add of the same URL is refused.
        assertEquals("This page is already on the home page", latestToast());
    }

    @Test
    public void omniboxSuggestsBookmarksHistoryAndSearch() throws Exception {
        // The words go into the request encoded, and name the cached answer so.
        Files.write(new File(activity.getCacheDir(), URLEncoder.encode("fish & chips", "UTF-8").hashCode() + ".sgg").toPath(),
                "<toplevel><CompleteSuggestion><suggestion data=\"fish and chips\"/></CompleteSuggestion></toplevel>".getBytes());
        // Only the cached search suggestion appears, because nothing else is stored yet.
        assertEquals(List.of("Search for \"fish and chips\""), suggest("fish & chips", 1));
        visit(PAGE, "Alpha");
        click(R.id.main_omnibox_bookmark);
        Files.write(new File(activity.getCacheDir(), "alpha".hashCode() + ".sgg").toPath(),
                "<toplevel><CompleteSuggestion><suggestion data=\"alpha video\"/></CompleteSuggestion></toplevel>".getBytes());
        // Three rows in this order, with the cached search suggestion last.
        assertEquals(List.of(PAGE, "Alpha", "Search for \"alpha video\""), suggest("alpha", 3));
    }

    @Test
    public void visitedPagesAreSuggested() throws Exception {
        visit("http://orchid.test/", "Orchid Garden");
        visit("http://lotus.test/", "Lotus Pond");
        // Only the visit whose title starts with the typed text is suggested.
        assertEquals(List.of("Orchid Garden"), suggest("Orch", 1));
    }

    @Test
    public void copyLinkAndSharePage() {
        visit(PAGE, "Alpha");
        // Overflow item 8 copies the page URL, and item 9 shares it as EXTRA_TEXT.
        menu(8);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(9);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homePageGridOpensTopSiteInSearchTab() {
        HomeFragment home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // If several HomeFragments are attached, the last one in the manager's list is used.
            if (fragment instanceof HomeFragment) home = (HomeFragment) fragment;
        }
        RecyclerView grid = home.getView().findViewById(R.id.home_grid);
        assertEquals(List.of("Google", "Wikipedia", "Vimeo", "Dailymotion", "Facebook", "Instagram"), section(grid, 0));
        // Adapter position 2 lands on the second site, so exactly one row comes before the first
        // site.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("https://www.wikipedia.org", shadowOf(currentWebView()).getLastLoadedUrl());
        // The grid click also switches the pager to page 1.
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
    }

    private static List<String> entries(List<SearchEntry> list) {
        List<String> texts = new ArrayList<>();
        for (SearchEntry entry : list) texts.add(entry.getTitle() + " " + entry.getType());
        return texts;
    }

    @Test
    public void historyCountsVisitsPerUrlAndKeepsTheNewest() {
        AlbumWebView page = new AlbumWebView(activity);
        page.updateTitle("Blank", "about:blank");
        page.updateTitle("", "http://e.test/");
        BrowserDatabase database = new BrowserDatabase(activity);
        database.open(true);
        // The blank page and the empty title given to updateTitle above leave history empty, so
        // neither is recorded.
        assertTrue(database.getHistory().isEmpty());
        database.addHistory(new Bookmark("A", "http://a.test/", 1));
        database.addHistory(new Bookmark("B", "http://b.test/", 2));
        database.addHistory(new Bookmark("A2", "http://a.test/", 3));
        database.addHistory(new Bookmark("C", "http://c.test/", 4));
        // Visits group by URL: a.test has two visits and keeps its newest title, A2. Higher counts
        // come first and ties go newest first, so C at time 4 comes before B at time 2.
        assertEquals(List.of("A2 2", "C 1", "B 1"), entries(database.getTopSites(6)));
        // Recent history is newest first per URL: C at 4, then A2 at 3, cut to two entries.
        assertEquals(List.of("C 1", "A2 2"), entries(database.getRecentHistory(2)));
        database.limitHistory(2);
        // limitHistory(2) leaves only c.test and a.test, with a.test still counted twice, so B is
        // gone.
        assertEquals(List.of("C 1", "A2 2"), entries(database.getRecentHistory(6)));
        database.close();
    }

    @Test
    public void bookmarksKeepTheNewestAndHomeItemsTheirPosition() {
        BrowserDatabase database = new BrowserDatabase(activity);
        database.open(true);
        database.addBookmark(new Bookmark("Old", "http://o.test/", 1));
        database.addBookmark(new Bookmark("New", "http://n.test/", 3));
        database.addBookmark(new Bookmark("Mid", "http://m.test/", 2));
        // limitBookmarks(2) keeps the two newest, New at 3 and Mid at 2; removing Mid then leaves
        // only New.
        database.limitBookmarks(2);
        database.removeBookmark("http://m.test/");
        assertEquals(1, database.getBookmarks().size());
        assertTrue(database.isBookmarked("http://n.test/"));
        database.addHomeItem(new SearchEntry("Second", "http://2.test/", "2.png", 1));
        database.addHomeItem(new SearchEntry("First", "http://1.test/", "1.png", 0));
        // Home items come back ordered by their position field, 0 before 1, not by insertion
        // order.
        assertEquals(List.of("First 0", "Second 1"), entries(database.getHomeItems()));
        // A URL that was only bookmarked does not count as a home item.
        assertFalse(database.existsInHome("http://o.test/"));
        database.close();
    }
}
