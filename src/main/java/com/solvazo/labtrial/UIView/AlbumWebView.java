/*
 * Each tab gets its own ad filter, web client, chrome client and card view, wired up in the
 * constructor. The chrome client drives the loaded and title state and forwards events to
 * whichever BrowserController is set; while none is set, events are dropped and window,
 * file-chooser and long-click requests are declined. The foreground flag, set by pause and resume,
 * decides whether progress and titles reach the controller. Media reports come from page
 * JavaScript on another thread and are posted to the UI thread before the controller sees them.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solvazo.labtrial.browser.AdFilter;
import com.solvazo.labtrial.browser.Album;
import com.solvazo.labtrial.browser.BrowserController;
import com.solvazo.labtrial.browser.BrowserWebClient;
import com.solvazo.labtrial.database.Bookmark;
import com.solvazo.labtrial.database.BrowserDatabase;

/**
 * A web tab. Its BrowserWebClient loads the page script on every page start and finish; the
 * script reports the page's video and audio sources through the "MediaReport" interface. The
 * chrome client hands progress, titles, new windows, custom views and file choosers to the
 * controller.
 */
public class AlbumWebView extends WebView implements Album {
    /**
     * Name under which MediaReport is exposed to pages; the injected script looks up
     * window.MediaReport by this same name.
     */
    private static final String JS_INTERFACE = "MediaReport";

    private int flag = 0;
    /**
     * True between resume and pause; only the foreground tab passes progress and titles to the
     * controller.
     */
    private boolean foreground = false;
    /**
     * Set by onProgressChanged: true once progress reaches 100, false again while a new load
     * reports less.
     */
    private boolean loaded = false;
    private AdFilter adFilter;
    private BrowserWebClient webClient;
    private AlbumItemView albumItemView;
    private BrowserController browserController = null;

    public AlbumWebView(Context context) {
        super(context);
        // BrowserWebClient reads the filter in its constructor, so the filter comes first.
        adFilter = new AdFilter(context);
        // browserController is still null here, so the card starts without a listener until
        // setBrowserController supplies one.
        albumItemView = new AlbumItemView(context, this, browserController);

        webClient = new BrowserWebClient(this);
        setWebViewClient(webClient);
        setWebChromeClient(new AlbumChromeClient());
        addJavascriptInterface(new MediaReport(), JS_INTERFACE);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                // Returning false leaves the long press to WebView's default handling when there
                // is no controller or no link or image target under the finger.
                if (browserController == null || result == null || result.getExtra() == null) {
                    return false;
                }
                browserController.showHitTestMenu(null);
                return true;
            }
        });
    }

    /**
     * The page script, as a javascript: URL. It reports each video's http sources as a JSON list,
     * each audio's own src, or else the first source of an audio without one.
     */
    public static String getInjectionScript() {
        // ok() accepts any string starting with "http", which includes https. A video's currentSrc
        // is preferred over its src, then every http source child is appended, so one URL can
        // appear twice; nothing is sent for a video without an http source. The script returns at
        // once when the interface is not present.
        return "javascript:(function(){"
                + "var r=window." + JS_INTERFACE + ";if(!r)return;"
                + "function ok(u){return u&&u.indexOf('http')==0;}"
                + "var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){var s=[];"
                + "if(ok(v[i].currentSrc))s.push(v[i].currentSrc);else if(ok(v[i].src))s.push(v[i].src);"
                + "var c=v[i].getElementsByTagName('source');"
                + "for(var j=0;j<c.length;j++){if(ok(c[j].src))s.push(c[j].src);}"
                + "if(s.length>0)r.onVideoSourcesItercept(JSON.stringify(s),document.title);}"
                + "var a=document.getElementsByTagName('audio');"
                + "for(var k=0;k<a.length;k++){"
                + "if(ok(a[k].src)){r.onAudioSrcItercept(a[k].src,document.title);continue;}"
                + "var t=a[k].getElementsByTagName('source');"
                + "if(t.length>0&&ok(t[0].src))r.onAudioSourcesItercept(t[0].src,document.title);}"
                + "})()";
    }

    /** Each URL the tab loads sets the client's whitelist flag; the page script's javascript: URL is no navigation. */
    @Override
    public void loadUrl(String url) {
        // javascript: URLs, such as the page script, leave the current page's whitelist flag as it
        // is; a null URL counts as not whitelisted.
        if (url == null || !url.startsWith("javascript:")) {
            webClient.setWhitelisted(adFilter.isWhitelisted(url));
        }
        super.loadUrl(url);
    }

    public BrowserController getBrowserController() {
        return browserController;
    }

    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
        // Keeps the card's listener in step with the controller; setting null detaches both.
        albumItemView.setListener(browserController);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public AdFilter getAdBlock() {
        return adFilter;
    }

    public boolean isForeground() {
        return foreground;
    }

    /** A page that has finished loading can be reloaded; the refresh button stops one still loading. */
    public boolean canReload() {
        return loaded;
    }

    @Override
    public View getAlbumView() {
        return albumItemView.getView();
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        albumItemView.setCover(bitmap);
    }

    @Override
    public void setAlbumTitle(String title) {
        albumItemView.setTitle(title);
    }

    @Override
    public void pause() {
        foreground = false;
        onPause();
    }

    @Override
    public void resume() {
        foreground = true;
        onResume();
    }

    /**
     * Titles the card, passes the title to the controller while this tab is shown, and records a
     * visited http(s) page in the history, which the controller's suggestions then offer.
     */
    public void updateTitle(String title, String url) {
        albumItemView.setTitle(title);
        if (foreground && browserController != null) {
            browserController.onTitleChanged(title, url);
        }
        // Only titled http(s) loads reach the history: data:, about: and file: URLs and empty
        // titles stop here, after the card and controller already have the title.
        if (title == null || title.isEmpty() || url == null || !url.startsWith("http")) {
            return;
        }
        // A database is opened and closed for each recorded title, so the tab keeps no connection.
        BrowserDatabase database = new BrowserDatabase(getContext());
        database.open(true);
        database.addHistory(new Bookmark(title, url, System.currentTimeMillis()));
        database.close();
        // Suggestions refresh for background tabs too, since a new history row changes them
        // whatever tab is shown.
        if (browserController != null) {
            browserController.updateSuggestions();
        }
    }

    private class AlbumChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs 0 to 100, so loaded turns true only at the end and back to false when
            // the next load reports a lower value.
            loaded = progress >= 100;
            if (foreground && browserController != null) {
                browserController.updateProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            updateTitle(title, view.getUrl());
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning false without a controller tells WebView that no window was made for the
            // page's request.
            if (browserController == null) {
                return false;
            }
            browserController.onCreateWindow(view, resultMsg);
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (browserController != null) {
                browserController.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (browserController != null) {
                browserController.onShowCustomView(view, requestedOrientation, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (browserController != null) {
                browserController.hideCustomView();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true hands the callback to the controller, which must then answer it;
            // false lets WebView cancel the chooser.
            if (browserController == null) {
                return false;
            }
            browserController.onShowFileChooser(filePathCallback, fileChooserParams);
            return true;
        }
    }

    /** Called by the page script on the JavaScript thread; each report is posted to the UI thread. */
    public class MediaReport {
        @JavascriptInterface
        public void onVideoSourcesItercept(final String url, final String title) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (browserController != null) {
                        // url is the JSON array string of sources built by the page script, not a
                        // single URL.
                        browserController.onVideoSourcesItercept(url, title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onAudioSourcesItercept(final String url, final String title) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (browserController != null) {
                        // url is the src of the audio's first source child.
                        browserController.onAudioSourcesItercept(url, title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onAudioSrcItercept(final String url, final String title) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (browserController != null) {
                        // url is the audio element's own src attribute.
                        browserController.onAudioSrcItercept(url, title);
                    }
                }
            });
        }
    }
}
