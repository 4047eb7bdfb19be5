/*
 * Reads the whole asset list in the constructor and keeps it in memory; getTopSites then hands out
 * copies of its head.
 */
package com.solvazo.labtrial.database;

import android.content.Context;

import com.solvazo.labtrial.UIView.SearchEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's top sites, read once from the asset top_sites.txt: one site a line, its title and URL
 * separated by a tab.
 */
public class AlbumStore {
    private final List<SearchEntry> sites = new ArrayList<>();

    public AlbumStore(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("top_sites.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                // Lines without exactly one tab, such as blank lines or a title containing a tab,
                // are skipped and take no position.
                if (fields.length == 2) {
                    sites.add(new SearchEntry(fields[0], fields[1], null, sites.size()));
                }
            }
            reader.close();
        } catch (IOException e) {
            // A failed read keeps the sites read so far, possibly none.
            e.printStackTrace();
        }
    }

    /**
     * The first n top sites; each entry's type is its position.
     */
    public List<SearchEntry> getTopSites(int n) {
        // n must not be negative; an n past the end returns all sites, and the copy keeps callers
        // from changing the store's list.
        return new ArrayList<>(sites.subList(0, Math.min(n, sites.size())));
    }
}
