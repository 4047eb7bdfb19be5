/*
 * Loads the host lists into static sets on first construction, so every tab's filter shares them.
 * Lines are trimmed and lower-cased; blank and # lines are skipped, and @@ marks a whitelisted
 * host. isAd and isWhitelisted both go through matches, which walks up the URL's host.
 */
package com.solvazo.labtrial.browser;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad hosts and whitelisted hosts from the asset adblock_hosts.txt, read once and shared. A URL
 * matches when its host or one of the host's parent domains is listed.
 */
public class AdFilter {
    private static final String FILE = "adblock_hosts.txt";
    private static final String WHITELIST_PREFIX = "@@";

    private static final Set<String> adHosts = new HashSet<>();
    private static final Set<String> whitelist = new HashSet<>();
    /**
     * Set only after the whole file is read, so a read that fails is tried again by the next
     * construction.
     */
    private static boolean loaded = false;

    public AdFilter(Context context) {
        load(context);
    }

    /**
     * Synchronized with matches, so a lookup waits while the sets are being filled.
     */
    private static synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().toLowerCase();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith(WHITELIST_PREFIX)) {
                    whitelist.add(line.substring(WHITELIST_PREFIX.length()));
                } else {
                    adHosts.add(line);
                }
            }
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isAd(String url) {
        return matches(adHosts, url);
    }

    public boolean isWhitelisted(String url) {
        return matches(whitelist, url);
    }

    private static synchronized boolean matches(Set<String> hosts, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        // A null URL, or one without a host such as about:blank, matches nothing.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        // "a.ads.example.com" is checked as itself, then "ads.example.com", "example.com", "com".
        while (true) {
            // Since the last label alone is also checked, a listed "com" would match every .com
            // host.
            if (hosts.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }
}
