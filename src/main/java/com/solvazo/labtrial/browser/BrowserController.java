/*
 * Implemented by the browser host and set on each album; AlbumWebView calls it on the UI thread
 * for progress, titles, windows, custom views, file choosers and media found by its page script.
 */
package com.solvazo.labtrial.browser;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What the albums, their web clients and the switcher cards ask of the browser activity.
 */
public interface BrowserController extends HomeListener {
    void updateUrl(WebView view, String url);

    void onMediaFound(String url, String title);

    /**
     * url is a JSON array string of the video's http sources, not a single URL.
     */
    void onVideoSourcesItercept(String url, String title);

    void onAudioSourcesItercept(String url, String title);

    void onAudioSrcItercept(String url, String title);

    void onTitleChanged(String title, String url);

    /**
     * AlbumWebView sends 0 to 100 here, only for its foreground tab.
     */
    void updateProgress(int progress);

    void updateBookmarkState();

    void updateSuggestions();

    void setOmniboxUrl(String url);

    void showAlbum(Album album, boolean anim, boolean isSwipeOut, boolean doLayout);

    void showHitTestMenu(String webLink);

    void onCreateWindow(WebView webView, Message resultMsg);

    boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    boolean hideCustomView();

    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
