/*
 * Drives page loading for an AlbumWebView: it injects the view's script when a page starts and
 * again when it finishes, keeps title and URL up to date, sends mailto, intent and some YouTube
 * links to other apps, blanks ad requests and scans every requested resource URL for media links.
 * The whitelist flag set in shouldOverrideUrlLoading decides ad blocking in both
 * shouldInterceptRequest overloads until the next navigation. Media hits go to the browser
 * controller's onMediaFound, posted to the view because WebView calls shouldInterceptRequest off
 * the UI thread. pageLoading ties onPageStarted to onPageFinished so checkVideoHost runs once per
 * started load. Certificate errors, HTTP sign-in and form resubmission are asked of the user in
 * dialogs on the current Activity.
 */
package com.solvazo.labtrial.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.config.RemoteConfig;
import com.solvazo.labtrial.util.IntentFactory;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserWebClient extends WebViewClient {
    /**
     * The view this client serves; titles, the controller, settings and redraws are all reached
     * through it.
     */
    private AlbumWebView browser;
    private Context context;
    /**
     * Taken from the view once; answers both the ad check for each request and the whitelist check
     * for each navigation.
     */
    private AdFilter adFilter;
    /**
     * Starts true; a request gets a blank response only while this is on and the current
     * navigation is not whitelisted.
     */
    private boolean adBlockOn;
    /**
     * Overwritten from each URL that shouldOverrideUrlLoading receives, so a value given to
     * setWhitelisted lasts only until the next navigation.
     */
    private boolean whitelisted;
    /**
     * True from onPageStarted until the following onPageFinished, which uses it to run
     * checkVideoHost only for a load that was seen starting.
     */
    private boolean pageLoading;
    /**
     * Used only inside sniffMedia's query loop, where it is set true before the loop so that only
     * the first "mime" key reports.
     */
    private boolean mediaFound;


    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    public void setAdBlockEnabled(boolean enabled) {
        adBlockOn = enabled;
    }

    /**
     * Context and ad filter are read from the view here; ad blocking starts on and nothing is
     * whitelisted.
     */
    public BrowserWebClient(AlbumWebView albumWebView) {
        super();
        browser = albumWebView;
        context = browser.getContext();
        adFilter = browser.getAdBlock();
        whitelisted = false;
        adBlockOn = true;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoading = true;
        // Injected as soon as the load starts; onPageFinished injects it once more after the
        // document is complete.
        view.loadUrl(AlbumWebView.getInjectionScript());


        // Early in a load the title may be missing or empty, so the untitled string is shown next
        // to the URL.
        if (view.getTitle() != null && !view.getTitle().isEmpty()) {
            browser.updateTitle(view.getTitle(), url);
        } else {
            browser.updateTitle(context.getString(R.string.album_untitled), url);
        }

        // Hands the new URL to the browser controller as soon as the load begins.
        browser.getBrowserController().updateUrl(view, url);

    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(AlbumWebView.getInjectionScript());
        // A URL that is not a valid URI makes URI.create throw, and gets no host check.
        if (pageLoading) try {
            // Finish of page load hooks
            checkVideoHost(URI.create(url));
        } catch (IllegalArgumentException ignored) {
        }
        // Cleared after the check, so a second finish with no new start skips checkVideoHost.
        pageLoading = false;
        // Image loading is switched back on once a page finishes, whatever turned it off.
        if (!browser.getSettings().getLoadsImagesAutomatically()) {
            browser.getSettings().setLoadsImagesAutomatically(true);
        }

        if (view.getTitle() != null && !view.getTitle().isEmpty()) {
            browser.updateTitle(view.getTitle(), url);
        } else {
            browser.updateTitle(context.getString(R.string.album_untitled), url);
        }
        // invalidate has to run on the UI thread; when the view is not in the foreground,
        // postInvalidate queues the redraw instead.
        if (browser.isForeground()) {
            browser.invalidate();
        } else {
            browser.postInvalidate();
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = IntentFactory.getEmailIntent(mailTo);
            // With no mail app the link is dropped; either way the page is reloaded and the load
            // is reported as handled.
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException ignored) {
            }
            view.reload();
            return true;
        } else if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Only let web pages reach activities that accept browsable intents
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector keeps the page from naming a target activity
                // directly.
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        // The navigated URL's whitelist status then applies to every intercepted request until the
        // next navigation.
        whitelisted = adFilter.isWhitelisted(url);
        return handleUrl(view, url);
    }

    /**
     * Sadly shouldInterceptRequest(WebView view, WebResourceRequest request) can only run on Android 5.0+
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Every request URL is scanned for media before the ad check, so a request that is blocked
        // is still sniffed.
        Log.d("Xreq", url);
        sniffMedia(url);

        if (adBlockOn && !whitelisted) {
            if (adFilter.isAd(url)) {
                Log.d("AdbLock", url);
                // An ad gets an empty text/plain body instead of being fetched from the network.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Same flow as the String overload, with the URL read from the request.
        Log.d("Xreq", request.getUrl().toString());
        sniffMedia(request.getUrl().toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && adBlockOn && !whitelisted) {
            if (adFilter.isAd(request.getUrl().toString())) {
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        return super.shouldInterceptRequest(view, request);
    }


    @Override
    public void onFormResubmission(WebView view, final Message dontResend,
                                   final Message resend) {
        Context context = IntentFactory.getCurrentContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through a button, and each button sends
        // exactly one of the two messages.
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title_resubmission);
        builder.setMessage(R.string.dialog_content_resubmission);
        builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resend.sendToTarget();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dontResend.sendToTarget();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Context context = IntentFactory.getCurrentContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title_warning);
        builder.setMessage(R.string.dialog_content_ssl_error);
        // The positive button continues the load despite the certificate error; the negative one
        // cancels it.
        builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // Every certificate error needs the user's consent before loading continues
        dialog.show();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        Context context = IntentFactory.getCurrentContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_title_sign_in);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_sign_in, null, false);
        final EditText usernameField = (EditText) layout.findViewById(R.id.dialog_sign_in_username);
        final EditText passwordField = (EditText) layout.findViewById(R.id.dialog_sign_in_password);
        // Keeps the default typeface while the password text is masked.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        builder.setView(layout);

        builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both entries are trimmed, so leading and trailing spaces never reach the
                // handler.
                String username = usernameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                handler.proceed(username, password);
            }
        });

        builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Returns true when the WebView must not load the URL itself. "intent:" URLs are swallowed;
     * with a controller, any URL containing ".mp4" is reported as media instead of loaded; a URL
     * containing "youtube" but not "-site:youtube.com" goes, while AR is off, to an external
     * activity. Everything else returns false and loads in place.
     */
    public boolean handleUrl(WebView view, String url) {
        if (url.startsWith("intent:")) {
            return true;
        } else if (browser.getBrowserController() != null && (url.contains(".mp4"))) {
            browser.getBrowserController().onMediaFound(url, view.getTitle());
            return true;
        }
        boolean arEnabled = RemoteConfig.getInstance(getContext()).isArEnabled();
        if (url.contains("youtube") && !url.contains("-site:youtube.com") && arEnabled == false) {

            Intent intent;
            try {
                // Only a syntax error here sends the YouTube URL back to the WebView to load.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {

                return false;
            }
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // When no app takes the intent, the URL is still reported as handled, so nothing
                // loads.
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }

                return true;
            }

        }
        return false;


    }

    /**
     * Tests a request URL against checks in a fixed order; the first that matches posts the URL,
     * or a link from its query, to onMediaFound and returns. Each check returns only when a
     * controller exists, so with none the later checks still run. browser.post moves the callback
     * from the interception thread onto the UI thread.
     */
    void sniffMedia(String url){

        if (url.contains(".mp3") && url.contains("http")) {
            Log.d("Xvaluemp3", url);
            if (browser.getBrowserController() != null) {

                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.getBrowserController().onMediaFound(url,browser.getTitle());
                    }
                });
                return;
            }
        }


        // URLs holding a scripts path or "jwplayer" anywhere are reported by none of the checks
        // below; only the mp3 check above can still catch them.
        if (url.contains("/scripts/")) {
            return;
        } else if (url.contains("jwplayer")) {
            return;
        }

        if (url.contains("mp4") && !url.contains("=") && (url.startsWith("http") || url.startsWith("https")) && !url.contains("_ads")) {
            Log.d("Xvaluemp4", url);
            if (url.contains("/embed/")) {
                return;
            } else if(url.contains("/scripts/")){
                return;
            }else if(url.contains("jwplayer")){
                return;
            }
            if (browser.getBrowserController() != null) {

                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.getBrowserController().onMediaFound(url,browser.getTitle());
                    }
                });
                return;
            }
        }

        // Links marked mime=video: with AR enabled, any such URL containing "google" is dropped;
        // otherwise it is reported.
        if (url.contains("mime=video") && (url.startsWith("http") || url.startsWith("https"))) {

            Log.d("Xvaluemp4", url);

            boolean arEnabled = RemoteConfig.getInstance(getContext()).isArEnabled();

            if (arEnabled) {
                if (url.contains("google")) {
                    return;
                }


            }

            if (browser.getBrowserController() != null) {

                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.getBrowserController().onMediaFound(url,browser.getTitle());
                    }
                });
                return;
            }


        }

        if (url.contains("mp4") && !url.contains("/embed/") && !url.contains("referrerUrl=") && !url.contains("pageurl=") && !url.contains("=http")) {
            Map<String, List<String>> params = parseQuery(url);
            mediaFound = true;

            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String key = e.getKey();
                // This is the list's toString, e.g. "[a, b]". The http check below matches
                // anywhere in it, and the first value holding "http" is reported.
                String value = e.getValue().toString();

                // Every key is compared with "mime" until one matches, whatever the HashMap's
                // iteration order.
                if (mediaFound) {
                    if (key.equals("mime")) {
                        mediaFound = false;
                        Log.d("Xvaluemp4", url);
                        if (browser.getBrowserController() != null) {

                            browser.post(new Runnable() {
                                @Override
                                public void run() {
                                    browser.getBrowserController().onMediaFound(url,browser.getTitle());
                                }
                            });
                            return;
                        }
                    }
                }


                if (value.contains("http")) {
                    // The list's text can only contain "http" if one of its elements does, so the
                    // loop below always replaces this first value.
                    String link = e.getValue().get(0);
                    for (String v : e.getValue()) {
                        if (v.contains("http")) {
                            link = v;
                            break;
                        }
                    }
                    Log.d("Xvaluequery", link);
                    final String sValue = link;
                    if (browser.getBrowserController() != null) {

                        browser.post(new Runnable() {
                            @Override
                            public void run() {
                                browser.getBrowserController().onMediaFound(sValue,browser.getTitle());
                            }
                        });
                        return;
                    }
                }


                // This check and the next depend only on the URL, not on the entry, so they decide
                // on the first entry that reaches them.
                if (url.contains("mime=video") && (url.startsWith("http") || url.startsWith("https"))) {

                    Log.d("Xvaluemp4", url);

                    if (browser.getBrowserController() != null) {

                        browser.post(new Runnable() {
                            @Override
                            public void run() {
                                browser.getBrowserController().onMediaFound(url,browser.getTitle());
                            }
                        });



                        return;
                    }


                }

                if (url.contains("mp4") && (url.startsWith("http") || url.startsWith("https")) && !url.contains("_ads") && !url.contains("referrerUrl=") && !url.contains("pageurl=") && !url.contains("=http")) {
                    Log.d("Xvaluemp4", url);
                    if (url.contains("/embed/")) {
                        return;
                    } else if(url.contains("/scripts/")){
                        return;
                    }else if(url.contains("jwplayer")){
                        return;
                    }
                    if (browser.getBrowserController() != null) {

                        browser.post(new Runnable() {
                            @Override
                            public void run() {
                                browser.getBrowserController().onMediaFound(url,browser.getTitle());
                            }
                        });


                        return;
                    }
                }

                Log.d("XXreq", "Key = " + key);
                Log.d("XXreq", "value = " + value);
            }
        }

        // Last check: any http URL carrying mime=true.
        if (url.contains("mime=true") && (url.startsWith("http") || url.startsWith("https"))) {
            Log.d("Xvaluemp4", url);
            if (browser.getBrowserController() != null) {

                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.getBrowserController().onMediaFound(url,browser.getTitle());
                    }
                });
                return;
            }
        }


    }
    /**
     * Shows a tap-target prompt over the page when the loaded page's host contains one of the
     * listed video site names, and does nothing otherwise.
     */
    public void checkVideoHost(URI uri) {

        boolean arEnabled = RemoteConfig.getInstance(getContext()).isArEnabled();

        // A URI with no host, such as about:blank, shows nothing.
        if (uri.getHost() == null) {
            return;
        } else if (uri.getHost().contains("youtube") && arEnabled == false) {

            return;

        } else if (!uri.getHost().contains("youtube") &&
                !uri.getHost().contains("anime") &&
                !uri.getHost().contains("dailymotion") &&
                !uri.getHost().contains("esnips") &&
                !uri.getHost().contains("vidipedia") &&
                !uri.getHost().contains("sutree") &&
                !uri.getHost().contains("share.ovi") &&
                !uri.getHost().contains("vidivodo") &&
                !uri.getHost().contains("dropshots") &&
                !uri.getHost().contains("flixya") &&
                !uri.getHost().contains("clipshack") &&
                !uri.getHost().contains("atom") &&
                !uri.getHost().contains("vidmax") &&
                !uri.getHost().contains("ebaumsworld") &&
                !uri.getHost().contains("liveleak") &&
                !uri.getHost().contains("tinypic") &&
                !uri.getHost().contains("break") &&
                !uri.getHost().contains("metacafe") &&
                !uri.getHost().contains("myspace") &&
                !uri.getHost().contains("veoh") &&
                !uri.getHost().contains("vimeo")){
            return ;
        }

        CirclePromptFocal options = new CirclePromptFocal();
        options.setColour(Color.TRANSPARENT);

        // The cast needs the context taken from the view to be an Activity.
        MaterialTapTargetPrompt.Builder tapTarget = new MaterialTapTargetPrompt.Builder((Activity) context);
        // The target sits at half the width and at the height divided by 1.7: on a 1080 by 1920
        // view that is (540, about 1129).
        tapTarget.setTarget((float)(0.5 * browser.getWidth()),(float)(browser.getHeight() / 1.7))
                .setPrimaryText(context.getString(R.string.press))
                .setSecondaryText(context.getString(R.string.When))
                .setBackgroundColour(0xCFC51162)
                .setIcon(R.drawable.ic_play_circle_outline_black_36dp)
                .setPromptFocal(options)
                .show();
    }

    /**
     * Uses only the text between the first and second "?": "a?x=1&x=2&y" gives {x:[1,2], y:[""]}.
     * Repeated keys collect their values in order, a key without "=" gets an empty value, a
     * "#fragment" stays on the last value, and a URL with no "?" gives an empty map.
     */
    Map<String, List<String>> parseQuery(String url) {
        Map<String, List<String>> query_pairs = new HashMap<String, List<String>>();

        String[] urlParts = url.split("\\?");
        if(urlParts.length > 1) {
            String[] pairs = urlParts[1].split("&");

            for (String pair : pairs) {
                // Only the first '=' splits, so a value keeps its own: "a=b=c" gives a=[b=c].
                String[] split_pair = pair.split("=", 2);
                String key = null;

                try {
                    // Decoding also turns "+" into a space and each "%xx" escape into its
                    // character.
                    key = URLDecoder.decode(split_pair[0], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String value = "";

                if (split_pair.length > 1) {
                    try {
                        value = URLDecoder.decode(split_pair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                List<String> values = query_pairs.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    query_pairs.put(key, values);
                }

                values.add(value);
            }
        }


        return query_pairs;
    }

    public Context getContext() {
        return context;
    }
}
