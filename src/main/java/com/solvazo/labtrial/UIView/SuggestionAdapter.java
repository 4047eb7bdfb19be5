/*
 * Feeds an autocomplete list with up to five suggestions merged from bookmarks, the history
 * entries given to the constructor, and remote search suggestions. Typing runs
 * SuggestionFilter.performFiltering on the filter's worker thread, which matches bookmarks and
 * history into shared lists and starts a FetchSuggestionsTask. Both publishResults and the task's
 * deliverResults rebuild displayedResults from mergeResults, sorted by TYPE_COMPARATOR. Remote
 * suggestions are saved as XML in .sgg files in the cache directory and reused for a day, and a
 * background thread started by the constructor deletes older ones.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.database.Bookmark;
import com.solvazo.labtrial.database.BrowserDatabase;
import com.solvazo.labtrial.util.FileUtils;
import com.solvazo.labtrial.config.RemoteConfig;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Adapter that provides suggestions from bookmarks, history entries and
 * online search suggestions. This will match on a substring of the url
 * or page title. Online suggestions are fetched asynchronously.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * The comparator holds no state, so one shared instance sorts every merged list.
     */
    private static final TypeComparator TYPE_COMPARATOR = new TypeComparator();

    // The prefix shown before each search suggestion
    private String searchPrefix;

    // The resource to inflate for each item in the list
    private int itemLayout;

    private Context context;

    // The number of results to display
    private final boolean compact;
    /**
     * Caps both the merged rows and the remote suggestions parsed per query, while bookmark
     * matching uses its own literal 5.
     */
    private final int maxResults = 5;

    private List<SuggestionEntry> historyEntries;
    private List<SuggestionEntry> filteredHistory;

    private boolean suggestionsEnabled = true;

    private SuggestionFilter suggestionFilter;

    private Drawable searchIcon;
    private Drawable bookmarkIcon;
    private Drawable historyIcon;

    /**
     * Set on the task's worker thread and cleared on the UI thread in deliverResults. While it is
     * true, performFiltering starts no new remote fetch.
     */
    private boolean fetchingRemote = false;

    /**
     * Guards bookmarks, which reloadBookmarks rewrites while performFiltering reads it.
     */
    private final Object lock = new Object();

    /**
     * remoteResults, filteredHistoryCopy and matchedBookmarks are the three inputs of
     * mergeResults, and each is locked on itself. displayedResults is the list the adapter shows.
     */
    private final List<SuggestionEntry> remoteResults = new ArrayList<SuggestionEntry>(5);
    private final List<SuggestionEntry> filteredHistoryCopy = new ArrayList<SuggestionEntry>(5);
    private final List<SuggestionEntry> matchedBookmarks = new ArrayList<SuggestionEntry>(5);
    private final List<SuggestionEntry> displayedResults = new ArrayList<SuggestionEntry>(5);
    private final List<SuggestionEntry> bookmarks = new ArrayList<SuggestionEntry>(5);

    /**
     * Constructor
     *
     * @param context  A reference to a Context.
     * @param resource The resource that should be displayed for items.
     * @param entries  List of history items.
     */
    public SuggestionAdapter(Context context, int resource, List<Bookmark> entries) {
        compact = false;
        suggestionFilter = new SuggestionFilter();
        this.context = context;
        itemLayout = resource;
        searchPrefix = context.getString(R.string.suggestion);

        historyEntries = new ArrayList<>();
        filteredHistory = new ArrayList<>();

        // The constructor's list is read once here and not kept.
        loadHistory(entries);

        Thread clearOldCache = new Thread(new ClearCacheTask());


        // Passing false selects the black tint for all three icons.
        searchIcon = loadTintedDrawable(context, R.drawable.ic_search_white_24dp, false);
        bookmarkIcon = loadTintedDrawable(context, R.drawable.ic_action_bookmark_default_dark, false);
        historyIcon = loadTintedDrawable(context, R.drawable.ic_history, false);

        // Minimum priority keeps the cache sweep from competing with UI work, and it runs
        // alongside the rest of construction.
        clearOldCache.setPriority(Thread.MIN_PRIORITY);
        clearOldCache.start();

        reloadBookmarks();
    }

    /**
     * Tints white when dayMode is true and black otherwise. Returns null if the resource cannot be
     * loaded.
     */
    public static Drawable loadTintedDrawable(Context context, int resId, boolean dayMode) {
        int color = Color.WHITE;
        if (!dayMode) {
            color = Color.BLACK;
        }

        Drawable d = ContextCompat.getDrawable(context, resId);

        if (d == null) {
            return null;
        }

        // mutate so the tint does not affect other users of this drawable
        d.mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with the tint.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    private void clearOldCache() {
        File cacheDir = context.getCacheDir();
        String[] filenames = cacheDir.list(new CacheFileFilter());
        // The cutoff is one day back in milliseconds (1000*60*60*24 = 86,400,000). Files last
        // modified before it are removed, matching the freshness window in downloadSuggestions.
        long expireTime = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
        for (String name : filenames) {
            File temp = new File(cacheDir, name);
            if (expireTime > temp.lastModified()) {
                temp.delete();
            }
        }
    }

    /**
     * Load the history entries from a supplied list into the adapter
     *
     * @param entries The entries to use for history.
     */
    private void loadHistory(List<Bookmark> entries) {
        for (Bookmark bookmark : entries) {
            if (bookmark.getTitle() == null || bookmark.getTitle().isEmpty() || bookmark.getUrl() == null || bookmark.getUrl().isEmpty()) {
                continue;   // Don't store empty entries
            }
            historyEntries.add(new SuggestionEntry(bookmark.getTitle(), bookmark.getUrl(), R.drawable.ic_history));
        }

        // Duplicates are dropped through SuggestionEntry.equals and hashCode on title and url, so
        // the same page from two history rows appears once. The resulting order follows the
        // HashSet, not the input.
        Set<SuggestionEntry> set = new HashSet<>(historyEntries);
        historyEntries.clear();
        historyEntries.addAll(set);
    }

    /**
     * Rebuilds the bookmark list from the database while holding lock, so performFiltering never
     * iterates a half-filled list. Entries without a title or url are skipped, as they are for
     * history.
     */
    public void reloadBookmarks() {
        synchronized (lock) {
            bookmarks.clear();
            BrowserDatabase database = new BrowserDatabase(context);
            database.open(false);

            for (Bookmark bookmark : database.getBookmarks()) {
                if (bookmark.getTitle() == null || bookmark.getTitle().isEmpty() || bookmark.getUrl() == null || bookmark.getUrl().isEmpty()) {
                    continue;   // Don't store empty entries
                }
                bookmarks.add(new SuggestionEntry(bookmark.getTitle(), bookmark.getUrl(), R.drawable.ic_action_bookmark_default_dark));
            }
            database.close();
        }
    }

    @Override
    public int getCount() {
        return displayedResults.size();
    }

    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, and every position reports 0.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return displayedResults.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SuggestionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, null, false);

            holder = new SuggestionViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.complete_item_title);
            holder.urlView = (TextView) convertView.findViewById(R.id.complete_item_url);
            holder.iconView = (ImageView) convertView.findViewById(R.id.suggestionIcon);

            convertView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) convertView.getTag();
        }

        SuggestionEntry entry = displayedResults.get(position);

        holder.titleView.setText(entry.getTitle());
        if (entry.getUrl() != null) {
            // The output of formatUrl is parsed as HTML and set as spannable text, so any markup
            // it returns renders as styling.
            holder.urlView.setText(Html.fromHtml(FileUtils.formatUrl(entry.getUrl())),
                    TextView.BufferType.SPANNABLE);
        } else {
            // A null url leaves the row's url text empty.
            holder.urlView.setText(entry.getUrl());
        }

        // The search icon is the default for any icon id not listed in the switch.
        Drawable d = searchIcon;

        switch (entry.getIconRes()) {
            case R.drawable.ic_action_bookmark_default_dark:
                d = bookmarkIcon;
                break;
            case R.drawable.ic_history:
                d = historyIcon;
                break;
            case R.drawable.ic_search_white_24dp:
                d = searchIcon;
                break;
        }

        holder.iconView.setImageDrawable(d);

        return convertView;
    }

    /**
     * Closes the given Closeable, printing any IOException
     *
     * @param c the Closeable to close
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File downloadSuggestions(String query) {
        HttpURLConnection connection;
        InputStream in = null;
        FileOutputStream fout = null;
        // The cache name comes from the encoded query's hashCode, so the same query always maps to
        // the same file.
        File cacheFile = new File(context.getCacheDir(),
                query.hashCode() + ".sgg");
        // A file written two hours ago has a lastModified above now minus 86,400,000 ms, so it is
        // returned without a request. A missing file reports 0 and falls through.
        if (System.currentTimeMillis() - (1000 * 60 * 60 * 24) < cacheFile.lastModified()) {
            return cacheFile;
        }
        // When offline, the stale or missing file path is returned. parseSuggestions then reads an
        // old file if one exists, or returns nothing.
        if (!isNetworkAvailable(context)) {
            return cacheFile;
        }
        try {
            // The query arrives encoded by parseSuggestions.
            URL sugUrl = new URL("https://google.com/complete/search?q=" + query + "&output=toolbar&hl=en");
            connection = (HttpURLConnection) sugUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            if (in != null) {
                fout = new FileOutputStream(cacheFile);
                int next;
                // Copies the response byte by byte into the cache file.
                while ((next = in.read()) != -1) {
                    fout.write(next);
                }
                fout.flush();
            }
            // Stamps the file so that both the freshness check and clearOldCache measure its age
            // from this download.
            cacheFile.setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure is printed and a partly written file is deleted, so it is not reused as
            // fresh; the path is still returned and the caller decides by exists().
            e.printStackTrace();
            cacheFile.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(fout);
        }
        return cacheFile;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * The SuggestionEntry represents a single result from bookmarks,
     * history or a search suggestion
     */
    private class SuggestionEntry {

        private String title;
        private String url;
        /**
         * Position of the filter text within the title or url, as recorded by performFiltering. It
         * stays Integer.MAX_VALUE until set.
         */
        private int matchIndex = Integer.MAX_VALUE;
        /**
         * The drawable id also marks the entry's kind (bookmark, history or search), and both
         * getView and TypeComparator branch on it.
         */
        private int iconRes = 0;

        protected String getTitle() {
            return title;
        }

        protected String getUrl() {
            return url;
        }

        protected SuggestionEntry(String title, String url, int iconRes) {
            this.title = title;
            this.url = url;
            this.iconRes = iconRes;
        }

        /**
         * Set the index at which a substring match occurred
         *
         * @param index The index at which the match occurred
         */
        protected void setMatchIndex(int index) {
            matchIndex = index;
        }

        @Override
        public boolean equals(Object entryB) {
            if (!(entryB instanceof SuggestionEntry)) {
                return false;
            }

            SuggestionEntry entry = (SuggestionEntry) entryB;

            // Two entries are equal when title and url match, and iconRes is ignored. A bookmark
            // and a history row for the same page are therefore equal.
            return entry.getTitle().equals(title) && entry.getUrl().equals(url);
        }

        @Override
        public int hashCode() {
            // Entries that are equal by title and url get the same hash, as the HashSet in
            // loadHistory requires. A null field gives 0.
            if (title == null || url == null) {
                return 0;
            }
            return title.hashCode() & url.hashCode();
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * convertResultToString returns this url, so choosing a suggestion puts its url into the
         * text field.
         */
        public String getDisplayText() {
            return url;
        }
    }

    /**
     * The SuggestionFilter filters and publishes
     */
    private class SuggestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results without touching the shared lists.
            if (constraint == null) {
                return new FilterResults();
            }
            FilterResults results = new FilterResults();

            // Lowercased with the default locale for bookmark matching and the remote query.
            // History matching below uses the raw constraint instead.
            String text = constraint.toString().toLowerCase(Locale.getDefault());

            // A remote fetch starts only when suggestions are enabled, no fetch is in flight, and
            // the text does not start with "http".
            if (suggestionsEnabled && !fetchingRemote && !constraint.toString().startsWith("http")) {

                // SERIAL_EXECUTOR runs fetch tasks one at a time, in the order they were
                // submitted.
                new FetchSuggestionsTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, text);
            }

            int resultCount = 0;
            // A bookmark matches when its lowercased title starts with the text or its url
            // contains the text, and matching stops after five. For example, "new" matches the
            // title "News Today" by prefix, or a url containing "/new/" by substring.
            synchronized (matchedBookmarks) {
                matchedBookmarks.clear();
                synchronized (lock) {
                    for (int i = 0; i < bookmarks.size() && resultCount < 5; i++) {
                        if (bookmarks.get(i).getTitle().toLowerCase(Locale.getDefault()).startsWith(text)) {
                            matchedBookmarks.add(bookmarks.get(i));
                            resultCount++;
                        } else if (bookmarks.get(i).getDisplayText().contains(text)) {
                            matchedBookmarks.add(bookmarks.get(i));
                            resultCount++;
                        }
                    }
                }
            }

            // filteredHistory is rebuilt on every call and is only touched here. mergeResults
            // reads the locked copy made below instead.
            filteredHistory.clear();
            for (SuggestionEntry entry : historyEntries) {

                // Do a case sensitive substring search of history entries
                if (entry.getTitle().contains(constraint)
                        || entry.getUrl().contains(constraint)) {

                    // Attempt to determine at which index the match occurred
                    // and
                    // then set that value in the entry
                    if (entry.getTitle().contains(constraint)) {
                        entry.setMatchIndex(entry.getTitle().indexOf(constraint.toString()));
                    } else if (entry.getUrl().contains(constraint)) {
                        entry.setMatchIndex(entry.getUrl().indexOf(constraint.toString()));
                    }
                    filteredHistory.add(entry);
                }
            }


            synchronized (filteredHistoryCopy) {
                // keep a copy of the history matches for merging
                filteredHistoryCopy.clear();
                filteredHistoryCopy.addAll(filteredHistory);
            }

            // publishResults does not read these results and rebuilds from the shared lists.
            results.count = 1;

            return results;
        }

        @Override
        public CharSequence convertResultToString(Object result) {
            return ((SuggestionEntry) result).getDisplayText();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Takes displayedResults first and then the three lists inside mergeResults, the same
            // order deliverResults uses.
            synchronized (displayedResults) {
                displayedResults.clear();
                List<SuggestionEntry> combinedResults = mergeResults();
                Collections.sort(combinedResults, TYPE_COMPARATOR);

                displayedResults.addAll(combinedResults);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Each round takes one bookmark, one remote suggestion and one history entry, until there are
     * five rows or all sources are used up. For example, bookmarks B1,B2, suggestions S1,S2,S3 and
     * history H1 give B1,S1,H1,B2,S2. The stable sort by TYPE_COMPARATOR then yields
     * B1,B2,H1,S1,S2.
     */
    private List<SuggestionEntry> mergeResults() {
        List<SuggestionEntry> results = new ArrayList<SuggestionEntry>(maxResults);

        // Locks are taken in a fixed order: matchedBookmarks, then filteredHistoryCopy, then
        // remoteResults. Callers already hold displayedResults.
        synchronized (matchedBookmarks) {
            synchronized (filteredHistoryCopy) {
                synchronized (remoteResults) {
                    Iterator<SuggestionEntry> bookmarkIterator = matchedBookmarks.iterator();
                    Iterator<SuggestionEntry> historyIterator = filteredHistoryCopy.iterator();
                    ListIterator<SuggestionEntry> suggestionIterator = remoteResults.listIterator();

                    while (results.size() < maxResults && (bookmarkIterator.hasNext() || suggestionIterator.hasNext() || historyIterator.hasNext())) {
                        if (bookmarkIterator.hasNext()) {
                            results.add(bookmarkIterator.next());
                        }

                        if (suggestionIterator.hasNext() && results.size() < maxResults) {
                            results.add(suggestionIterator.next());
                        }

                        if (historyIterator.hasNext() && results.size() < maxResults) {
                            results.add(historyIterator.next());
                        }
                    }
                }
            }
        }

        return results;
    }

    private class FetchSuggestionsTask extends AsyncTask<String, Void, List<SuggestionEntry>> {

        private XmlPullParserFactory parserFactory;

        @Override
        protected List<SuggestionEntry> doInBackground(String... params) {
            return parseSuggestions(params);
        }

        @Override
        protected void onPostExecute(List<SuggestionEntry> results) {
            deliverResults(results);
        }

        protected List<SuggestionEntry> parseSuggestions(String... text) {
            // Set on the worker thread before any network I/O. It stays true until deliverResults
            // runs on the UI thread, even when an empty list is returned.
            fetchingRemote = true;

            List<SuggestionEntry> suggestions = new ArrayList<SuggestionEntry>();
            String query = text[0];
            try {
                // The query is encoded before it is used for the cache name and the request URL:
                // spaces become '+', and '&', '#', '%' and non-ASCII letters are escaped.
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int count = 0;

            File suggestionFile = downloadSuggestions(query);
            // If there is no cached file and no download, the file is missing and the result is an
            // empty list.
            if (!suggestionFile.exists()) {
                return suggestions;
            }
            BufferedInputStream stream = null;
            try {
                stream = new BufferedInputStream(new
                        FileInputStream(suggestionFile));
                // The factory and parser are created lazily on this task instance and reused if
                // the same task parses again.
                if (parserFactory == null) {
                    parserFactory = XmlPullParserFactory.newInstance();
                    parserFactory.setNamespaceAware(true);
                }
                XmlPullParser xpp;
                if (parser == null) {
                    parser = parserFactory.newPullParser();
                }
                xpp = parser;
                // Response bytes are decoded as ISO-8859-1.
                xpp.setInput(stream, "ISO-8859-1");
                int event = xpp.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    // The data attribute of each suggestion element becomes one entry, and all
                    // other events are skipped.
                    if (event == XmlPullParser.START_TAG
                            && "suggestion".equals(xpp.getName())) {
                        String term = xpp.getAttributeValue(null, "data");
                        SuggestionEntry entry = new SuggestionEntry(
                                searchPrefix + " \"" + term + '"', buildSearchUrl(term), R.drawable.ic_search_white_24dp);
                        suggestions.add(entry);
                        count++;
                        // Stops after maxResults entries, even if the document has more.
                        if (count >= maxResults) {
                            break;
                        }
                    }
                    event = xpp.next();
                }

            } catch (Exception ignored) {

            } finally {
                // A parse failure keeps the entries collected so far, and the stream is closed
                // either way.
                closeQuietly(stream);
            }
            return suggestions;
        }

        XmlPullParser parser;

        /**
         * @param query The query that should be included within the search
         * @return A formatted search URI using a custom query
         */
        String buildSearchUrl(String query) {

            // When RemoteConfig has a non-empty HomeA and isStopAll is true, the result is HomeA
            // followed by the encoded query. Every other case returns a video search URL, and when
            // isArEnabled is false that URL also excludes one site.
            if (RemoteConfig.getInstance(context).isArEnabled()) {
                if (!RemoteConfig.getInstance(context).getHomeA().equals("")) {
                    if (RemoteConfig.getInstance(context).isStopAll()) {
                        if (!RemoteConfig.getInstance(context).getHomeA().equals("")) {
                            return RemoteConfig.getInstance(context).getHomeA() + URLEncoder.encode(query);
                        } else {
                            return "https://www.google.com/search?q=" + URLEncoder.encode(query) + "&tbm=vid";
                        }
                    } else {
                        return "https://www.google.com/search?q=" + URLEncoder.encode(query) + "&tbm=vid";
                    }
                } else {
                    return "https://www.google.com/search?q=" + URLEncoder.encode(query) + "&tbm=vid";
                }
            } else {
                if (!RemoteConfig.getInstance(context).getHomeA().equals("")) {
                    if (RemoteConfig.getInstance(context).isStopAll()) {
                        if (!RemoteConfig.getInstance(context).getHomeA().equals("")) {
                            return RemoteConfig.getInstance(context).getHomeA() + URLEncoder.encode(query);
                        } else {
                            return "https://www.google.com/search?q=" + URLEncoder.encode(query) + "+-site:youtube.com&tbm=vid";
                        }

                    } else {
                        return "https://www.google.com/search?q=" + URLEncoder.encode(query) + "+-site:youtube.com&tbm=vid";
                    }
                } else {
                    return "https://www.google.com/search?q=" + URLEncoder.encode(query) + "+-site:youtube.com&tbm=vid";
                }
            }
        }

        protected void deliverResults(List<SuggestionEntry> results) {
            // Runs on the UI thread after doInBackground. Clearing the flag lets the next filter
            // pass start a fetch.
            fetchingRemote = false;
            // The remote list is replaced in full, so the most recently finished fetch decides
            // which suggestions are shown.
            synchronized (remoteResults) {
                remoteResults.clear();
                remoteResults.addAll(results);
            }

            // Mirrors publishResults, so rows update when suggestions arrive after local filtering
            // has finished.
            synchronized (displayedResults) {
                displayedResults.clear();
                List<SuggestionEntry> combinedResults = mergeResults();
                Collections.sort(combinedResults, TYPE_COMPARATOR);
                displayedResults.addAll(combinedResults);

                notifyDataSetChanged();
            }

        }
    }

    /**
     * The static class allowing us to do efficient view recycling
     */
    private static class SuggestionViewHolder {

        protected TextView titleView;

        protected TextView urlView;

        protected ImageView iconView;

    }

    /**
     * Sorts bookmarks first, then history, then everything else. Equal icon ids compare as 0, so
     * Collections.sort keeps merge order within a group. For example, history against search
     * returns -1, and search against bookmark returns 1.
     */
    private static class TypeComparator implements Comparator<SuggestionEntry> {
        @Override
        public int compare(SuggestionEntry entryA, SuggestionEntry entryB) {
            if (entryA.getIconRes() == entryB.getIconRes()) {
                return 0;
            }

            if (entryA.getIconRes() == R.drawable.ic_action_bookmark_default_dark) {
                return -1;
            } else if (entryB.getIconRes() == R.drawable.ic_action_bookmark_default_dark) {
                return 1;
            } else if (entryA.getIconRes() == R.drawable.ic_history) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private class ClearCacheTask implements Runnable {
        @Override
        public void run() {
            clearOldCache();
        }
    }

    /**
     * Limits the sweep to suggestion cache files and leaves other cache files alone.
     */
    private class CacheFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".sgg");
        }
    }

}
