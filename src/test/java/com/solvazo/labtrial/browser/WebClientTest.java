/*
 * Calls the current page's WebViewClient and WebChromeClient callbacks directly, as a WebView
 * would, and checks how the browser responds. The cases are ad-request blocking, mailto and intent
 * links, the SSL, sign-in and resubmission dialogs, fullscreen video, the file chooser and the
 * tap-target prompt. The clients are fetched again from the current page's shadow on every call,
 * so they follow whichever page is current. The passed list is filled by handler stubs and message
 * callbacks and records, in order, which choice reached them.
 */
package com.solvazo.labtrial.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solvazo.labtrial.AppTest;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.UIView.FullscreenContainer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebClientTest extends AppTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> passed = new ArrayList<>();

    private AlbumWebView page(String url) {
        activity.openUrl(url);
        idle();
        return currentWebView();
    }

    private WebViewClient client() {
        return shadowOf(currentWebView()).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(currentWebView()).getWebChromeClient();
    }

    private WebResourceRequest request(String url) {
        // A dynamic proxy implements the interface with only getUrl answering; every other method
        // returns null, so the code under test may rely on nothing but the URL.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    private Message message(String what) {
        // The message's callback runs when the message is sent to its main-looper handler, so
        // whichever message the dialog sends adds its label.
        return Message.obtain(new Handler(Looper.getMainLooper()), () -> passed.add(what));
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private boolean prompted(String url) {
        // The page start and finish are replayed first. The topmost child of the window's decor
        // view is then matched by class name, because the prompt attaches itself there.
        client().onPageStarted(currentWebView(), url, null);
        client().onPageFinished(currentWebView(), url);
        idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1).getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView");
    }

    @Test
    public void adRequestsGetEmptyResponseExceptOnWhitelistedPages() throws Exception {
        String ad = "https://securepubads.g.doubleclick.net/tag/js/gpt.js";
        AlbumWebView web = page("http://a.test/one");
        // A blocked request gets a response with an empty body, so the first read returns -1;
        // other hosts get null, which leaves loading to the WebView.
        assertEquals(-1, client().shouldInterceptRequest(web, request(ad)).getData().read());
        assertNull(client().shouldInterceptRequest(web, request("https://a.test/x.js")));
        // Letting the whitelisted address through shouldOverrideUrlLoading turns blocking off for
        // the requests that follow.
        assertFalse(client().shouldOverrideUrlLoading(web, "https://play.google.com/store"));
        assertNull(client().shouldInterceptRequest(web, request(ad)));
        // A URL the app loads sets the flag too; the page script loaded on page start leaves it.
        type("https://news.example.org/after");
        assertEquals(-1, client().shouldInterceptRequest(web, request(ad)).getData().read());
        type("https://accounts.google.com/ServiceLogin");
        client().onPageStarted(web, "https://accounts.google.com/ServiceLogin", null);
        assertNull(client().shouldInterceptRequest(web, request(ad)));
    }

    @Test
    public void mailtoAndIntentLinksStartIntents() {
        AlbumWebView web = page("http://a.test/one");
        // The mailto address and subject become EXTRA_EMAIL and EXTRA_SUBJECT of an ACTION_SEND
        // intent.
        assertTrue(client().shouldOverrideUrlLoading(web, "mailto:me@a.test?subject=Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"me@a.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The intent URI is parsed: its scheme replaces intent, its package is kept, and
        // CATEGORY_BROWSABLE is added.
        assertTrue(client().shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=b.test;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("zxing://scan/"), app.getData());
        assertEquals("b.test", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A selector given in the URI is removed before the activity is started.
        assertTrue(client().shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;SEL;component=b.test/.Inner;end"));
        assertNull(shadowOf(activity).getNextStartedActivity().getSelector());
        // With no mail app installed the link is dropped.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The call still returns true, so the WebView does not try to load the mailto URL itself.
        assertTrue(client().shouldOverrideUrlLoading(web, "mailto:me@a.test"));
    }

    @Test
    public void sslSignInAndResubmissionDialogsPassTheChoiceOn() {
        AlbumWebView web = page("https://a.test/one");
        client().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                passed.add("proceed");
            }
        }, null);
        // The positive button of the SSL dialog must reach the handler's proceed.
        press(DialogInterface.BUTTON_POSITIVE);
        client().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                passed.add(username + ":" + password);
            }
        }, "a.test", "realm");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sign_in_username)).setText("me");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sign_in_password)).setText(" pw ");
        // The password was entered with surrounding spaces and arrives as pw, so the spaces are
        // trimmed before proceed.
        press(DialogInterface.BUTTON_POSITIVE);
        client().onFormResubmission(web, message("dontResend"), message("resend"));
        // The negative button of the resubmission dialog sends the dontResend message, which makes
        // the third recorded choice.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("proceed", "me:pw", "dontResend"), passed);
    }

    @Test
    public void fullscreenVideoShowsAndHidesCustomView() {
        AlbumWebView web = page("http://a.test/one");
        View video = new FrameLayout(activity);
        chrome().onShowCustomView(video, () -> passed.add("hidden"));
        // The custom view is wrapped in a FullscreenContainer added to the decor view, the page is
        // hidden, and landscape is requested.
        assertTrue(video.getParent() instanceof FullscreenContainer);
        assertSame(activity.getWindow().getDecorView(), ((View) video.getParent()).getParent());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A second show while one is already up is refused, and its callback fires at once.
        chrome().onShowCustomView(new FrameLayout(activity), () -> passed.add("refused"));
        assertEquals(List.of("refused"), passed);
        chrome().onHideCustomView();
        // Hiding detaches the container from the decor, shows the page again and drops the
        // landscape request.
        assertNull(((View) video.getParent()).getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void fileChooserStartsPickerAndHandsBackTheFiles() {
        AlbumWebView web = page("http://a.test/one");
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // A one-element array lets the lambda store the result.
        Uri[][] chosen = {null};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return picker; }
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        // Returning true tells the WebView the app has taken the callback.
        assertTrue(chrome().onShowFileChooser(web, uris -> chosen[0] = uris, params));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertSame(picker, started.intent);
        assertEquals(258, started.requestCode);
        // A single pick comes back as the result's data URI and is handed on as a one-element
        // array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://x/1")}, chosen[0]);
        // Several files come as ClipData with no data URI.
        chrome().onShowFileChooser(web, uris -> chosen[0] = uris, params);
        ClipData clip = ClipData.newRawUri(null, Uri.parse("content://com.example.files/image/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://com.example.files/image/2")));
        Intent two = new Intent();
        two.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, two);
        assertArrayEquals(new Uri[]{Uri.parse("content://com.example.files/image/1"), Uri.parse("content://com.example.files/image/2")}, chosen[0]);
        // With no picker installed the page hears no file at once.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checks on, no picker resolves, so the callback gets null straight away.
        chrome().onShowFileChooser(web, uris -> chosen[0] = uris, params);
        assertNull(chosen[0]);
    }

    @Test
    public void pageOnVideoHostShowsTapTargetPrompt() {
        page("https://a.test/one");
        // Only the last address brings up the prompt; the plain test host, the other video host
        // and the path with a space do not.
        assertFalse(prompted("https://a.test/one"));
        assertFalse(prompted("https://m.youtube.com/1"));
        assertFalse(prompted("https://vimeo.com/a b"));
        assertTrue(prompted("https://vimeo.com/1"));
    }
}
