/*
 * Runs a multi-tab web browser inside a three-page ViewPager (home, web, downloads). Open tabs,
 * home, bookmark and history layouts are "albums" kept in AlbumManager and mirrored as covers in
 * the switcher strip albumContainer; only currentAlbum sits in contentContainer, which the page-1
 * WebViewFragment hands over through showContent. Startup goes onCreate, initLayout, handleIntent,
 * but loading waits until showContent sets layoutReady. Omnibox entries, suggestions, records and
 * home tiles all end in loadUrlInCurrentTab. Media reported by pages arms the fab with
 * promptUrl/promptTitle, and tapping it leads through a form dialog to a download queued in
 * AdHolder.adTarget.
 */
package com.solvazo.labtrial;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvazo.labtrial.Activites.Fab;
import com.solvazo.labtrial.Activites.ItemListFragment;
import com.solvazo.labtrial.UIView.AlbumPageListener;
import com.solvazo.labtrial.UIView.AlbumUtils;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.UIView.DialogListAdapter;
import com.solvazo.labtrial.UIView.EmptyRecyclerView;
import com.solvazo.labtrial.UIView.FullscreenContainer;
import com.solvazo.labtrial.UIView.HomeGridAdapter;
import com.solvazo.labtrial.UIView.NinjaRelativeLayout;
import com.solvazo.labtrial.UIView.RecordListAdapter;
import com.solvazo.labtrial.UIView.SearchEntry;
import com.solvazo.labtrial.UIView.SuggestionAdapter;
import com.solvazo.labtrial.UIView.SwitcherPanel;
import com.solvazo.labtrial.UIView.ToastUtil;
import com.solvazo.labtrial.adapters.DownloadListAdapter;
import com.solvazo.labtrial.browser.AdFilter;
import com.solvazo.labtrial.browser.Album;
import com.solvazo.labtrial.browser.AlbumManager;
import com.solvazo.labtrial.browser.BrowserController;
import com.solvazo.labtrial.browser.HomeFragment;
import com.solvazo.labtrial.browser.WebViewFragment;
import com.solvazo.labtrial.config.RemoteConfig;
import com.solvazo.labtrial.database.AlbumStore;
import com.solvazo.labtrial.database.Bookmark;
import com.solvazo.labtrial.database.BrowserDatabase;
import com.solvazo.labtrial.dialogs.AdHolder;
import com.solvazo.labtrial.util.AppInitializer;
import com.solvazo.labtrial.util.FileUtils;
import com.solvazo.labtrial.util.IntentFactory;
import com.solvazo.labtrial.dialogs.ScreenshotTask;
import com.beiing.flikerprogressbar.FlikerProgressBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.webpdf.PdfPrinter;

import eltos.simpledialogfragment.SimpleDialog;
import eltos.simpledialogfragment.form.FormElement;
import eltos.simpledialogfragment.form.Input;
import eltos.simpledialogfragment.form.Spinner;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the callback target for the web fragment, the home fragment, download-list link clicks
 * and form-dialog results, so these components all drive the same currentAlbum and views.
 */
public class MainActivity extends AppCompatActivity implements AlbumPageListener, BrowserController, DownloadListAdapter.LinkClickListener, SimpleDialog.OnDialogResultListener {

    // Loads the 'native-lib' library when this class is initialized.
    static {
        // stringFromJNI and GetJniurl are implemented in this library and would fail to link if it
        // were not loaded first.
        System.loadLibrary("native-lib");
    }

    public static int rowsBetweenAds = 4;

    /**
     * Holds the activity itself and is reassigned in onCreate, onResume and the fab click;
     * broadcastAction needs it to be set, so it is null before the first onCreate.
     */
    public static Context appContext;



    private AutoCompleteTextView omniboxInput;
    private ImageButton bookmarkButton;
    private ImageButton refreshButton;
    private ImageButton tabsButton;
    private ImageButton overflowButton;

    private HorizontalScrollView switcherScroller;
    private ImageButton settingButton;
    private ImageButton bookmarksButton;
    private ImageButton historyButton;
    private ImageButton addButton;


    private FlikerProgressBar progressBar;
    private TextView titleText;

    /**
     * Filled from the system animation-time resources in initLayout and 0 before that;
     * shortAnimDuration also serves as the delay before a cover snapshot, giving layout a frame to
     * finish.
     */
    private int shortAnimDuration = 0, mediumAnimDuration = 0, longAnimDuration = 0;


    /**
     * The switcher strip: one cover view per album, kept at the same indexes as AlbumManager's
     * list by every method that inserts, replaces or removes albums.
     */
    private LinearLayout albumContainer;

    /**
     * The album shown in contentContainer, either an AlbumWebView or a NinjaRelativeLayout; null
     * until the first load, and most actions quietly do nothing while it is null.
     */
    public Album currentAlbum = null;

    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Set only by showContent; loadInitialPage returns at once until it is true.
     */
    public boolean layoutReady = false;




    private float omniboxHeight;

    /**
     * Pixel sizes read in initLayout; every AlbumUtils.captureView call scales its snapshot to one
     * of these pairs.
     */
    private float albumCoverWidth, albumCoverHeight;
    private float bookmarkIconWidth, bookmarkIconHeight;

    /**
     * fullscreenContainer, customView and fullscreenVideo are all null when no page view is in
     * fullscreen; onKeyDown and onKeyUp test all three to choose between back navigation and
     * closing fullscreen.
     */
    private FullscreenContainer fullscreenContainer;

    private View customView;

    private VideoView fullscreenVideo;

    private ValueCallback<Uri> uploadMessage = null;

    /**
     * The pending file-chooser callback, held from onShowFileChooser until onActivityResult
     * answers it and sets it back to null.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop = null;

    /**
     * Requested orientation saved by onShowCustomView and restored by hideCustomView, because
     * fullscreen forces landscape.
     */
    private int originalOrientation;

    /**
     * Set true in initLayout and false in onPause; no path here sets it back to true on resume.
     */
    private boolean isResumed = true;

    public static AlbumStore topSitesStore;

    /**
     * The first openAlbum call (the startup home album) only sets this; each later call also
     * switches the pager to page 1.
     */
    boolean hasOpenedTab=false;
    private ViewPager viewPager;
    private MainActivity.MainPagerAdapter pagerAdapter;
    public Fab fab;
    /**
     * True once a page reported media; page 1 then shows the fab again when it is selected.
     */
    public boolean mediaPromptPending;
    /**
     * URL and title offered in the download form when the fab is tapped; set by the media
     * callbacks.
     */
    public String promptUrl,promptTitle;
    private RelativeLayout omniboxLayout;
     private SwitcherPanel switcherPanel;
    /**
     * Static so the double-back window survives between calls; the Timer thread clears it 2000 ms
     * after the first press.
     */
    private static boolean backPressedOnce = false;
    /**
     * The frame that holds currentAlbum's view; supplied by showContent or by the pager adapter in
     * onResume, and may be null, so several swaps check it first.
     */
    private FrameLayout contentContainer;
    /**
     * Static flag set on each page change: false on page 1, true on pages 0 and 2.
     */
    public static boolean searchPageInactive;

/**
 * Tag given to the download form in showDownloadDialog; onResult acts only on results carrying it.
 */
String dialogTag="REGISTRATION_DIALOG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Album state lives outside the activity, so each step below rebinds this new instance to
        // it.
        super.onCreate(savedInstanceState);

        // Set before AppInitializer.init and before any broadcast, since broadcastAction reads
        // appContext.
        appContext = this;
        AppInitializer.init(this);

        // Only requests write permission here; the result is not waited for, so layout goes on
        // either way.
        checkStoragePermission();
        setContentView(R.layout.app_bar_main);

        // initLayout must run before setupViewPager because the pager callbacks use fab and the
        // switcher views; its own handleIntent call ends early because layoutReady is still false.
        initLayout(savedInstanceState);

        setupViewPager();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys are left to default handling, which changes the volume.
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no fullscreen view open, back navigates inside the browser; otherwise it closes
            // fullscreen, and hideCustomView's false return lets the system handle the key when
            // there was nothing to close.
            if (fullscreenContainer == null && customView == null && fullscreenVideo == null) {
                return handleBack(true);
            } else {
                return hideCustomView();
            }
        } else {
            return false;
        }
    }


    /**
     * Works back through the current album. A web tab goes back in its history, or is covered by a
     * new home album when it has none. Bookmarks and history give way to home. Home itself asks
     * for a double press only when confirmOnExit is true. No album or an unknown flag finishes the
     * activity. Always returns true, so the key is consumed.
     */
    private boolean handleBack(boolean confirmOnExit) {

        hideKeyboard(omniboxInput);

        if (currentAlbum == null) {
            finish();
        }else if (currentAlbum instanceof AlbumWebView) {
            AlbumWebView currentWebView = (AlbumWebView) currentAlbum;

            if (currentWebView.canGoBack()) {
                currentWebView.goBack();
            } else {

                // showHomeAlbum inserts a home album in front of this tab, so the tab stays in the
                // switcher strip one place to the right.
                showHomeAlbum();
            }
        } else if (currentAlbum instanceof NinjaRelativeLayout) {
            NinjaRelativeLayout currentLayout = (NinjaRelativeLayout) currentAlbum;
            switch (currentLayout.getFlag()) {
                // bookmarks
                case 256:

                    showHomeAlbum();

                    break;
                // history
                case 257:

                    showHomeAlbum();

                    break;
                // home
                case 258:
                    if (confirmOnExit) {
                        confirmExit();
                    }
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }

        return true;
    }


    /**
     * Two back presses within 2000 ms leave the app. For example, a press at 0 s shows the toast,
     * and a press at 1.5 s destroys every album and finishes, while a second press at 2.5 s only
     * shows the toast again because the timer had already cleared backPressedOnce.
     */
    private void confirmExit(){
        // A new Timer is made on each call; in the second-press branch it has nothing scheduled
        // and is just cancelled.
        final Timer timer = new Timer();

        if(!backPressedOnce){

            backPressedOnce = true;

            ToastUtil.showMessageRes(this, R.string.toast_double_taps_quit);

            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    backPressedOnce = false;
                    // Cancelling from inside its own task ends the timer thread once the flag is
                    // reset.
                    timer.cancel();
                }
            },2000);
        }
        else{
            timer.cancel();
            // Albums are dropped before finishing so an exit does not leave them for the next
            // launch.
            AlbumManager.destroyAll();
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up is reported handled only while no fullscreen view is open, the same condition
        // onKeyDown uses to send back to handleBack.
        return fullscreenContainer == null && customView == null && fullscreenVideo == null;
    }

    /**
     * Page 0 is the home fragment, page 1 the web fragment whose frame becomes contentContainer,
     * and page 2 the download list.
     */
    void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);


        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, this, this);
        viewPager.setAdapter(pagerAdapter);
        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);

        // The limit equals the page count (3), so no page is torn down while others are shown and
        // the web fragment's frame stays valid.
        viewPager.setOffscreenPageLimit(MainPagerAdapter.titles.length);
        viewPagerTab.setViewPager(viewPager);

        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {



            }

            @Override
            public void onPageSelected(int position) {


                // If the content container is still missing, this activity is set as host of the
                // index-1 fragment again so showContent can reach it.
                if(contentContainer==null)
                {
                    ((WebViewFragment)pagerAdapter.getItem(1)).setHost(MainActivity.this);

                }

                // Page 1 brings back the fab for a pending media prompt. Page 2 refreshes or
                // creates the shared download adapter, tells the list fragment through a local
                // broadcast named after its class, and hides the fab. Page 0 hides the fab.
                if(position==1)
                {
                    if(mediaPromptPending) {

                        fab.show();
                    }
                    searchPageInactive=false;
                }
                 else if(position==2)
                {
                    searchPageInactive=true;
                    if(AdHolder.adTarget!=null) {
                        AdHolder.adTarget.notifyDataSetChanged();

                    }
                    else  AdHolder.adTarget=new DownloadListAdapter(MainActivity.this,MainActivity.this);
                    broadcastAction(ItemListFragment.class.getName(), new Intent());
                    fab.hide();
                }
                else
                    if(position==0)
                {
                    searchPageInactive=true;
                    fab.hide();
                }

                // Runs on every page change, whichever branch was taken above.
                DownloadListAdapter.refresh(MainActivity.this);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The given intent's action is overwritten with actionName, and only receivers registered
     * through LocalBroadcastManager for that string in this process get it.
     */
    public static void broadcastAction(String actionName, Intent intent) {

        intent.setAction(actionName);
        android.support.v4.content.LocalBroadcastManager
                .getInstance(appContext)
                .sendBroadcast(intent);
    }

    /**
     * Called by the web fragment once its frame exists; replaying handleIntent here performs the
     * startup load that was skipped while layoutReady was false.
     */
    @Override
    public void showContent(FrameLayout homeContent) {
        contentContainer=homeContent;
        layoutReady = true;
        handleIntent(getIntent());
    }



    /**
     * Chooses the startup load. An "OPEN" extra or an ordinary launch restores the albums or opens
     * home. A WEB_SEARCH intent opens a new web tab for its query.
     */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("OPEN")) {
            loadInitialPage(null);
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.WEB_SEARCH")) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            RemoteConfig config = RemoteConfig.getInstance(this);
            // Plain words become the search the omnibox makes of them; a URL loads as it is.
            if (query != null && !query.startsWith("http")) {
                query = !config.getHomeA().equals("") && config.isStopAll() ? config.getHomeA() + URLEncoder.encode(query)
                        : "https://www.google.com/search?q=" + URLEncoder.encode(query) + (config.isArEnabled() ? "" : "+-site:youtube.com") + "&tbm=vid";
            }
            // A null query (the extra was missing) goes the no-input way and restores or opens
            // home.
            loadInitialPage(query);
        } else {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            boolean firstRun = preferences.getBoolean(getString(R.string.sp_first), true);

            if (firstRun) {
                loadInitialPage(null);
                // commit writes synchronously, so the first-run flag is stored before this call
                // returns.
                preferences.edit().putBoolean(getString(R.string.sp_first), false).commit();
            } else {

                loadInitialPage(null);
            }
        }
    }

    /**
     * Builds a new bookmarks (256), history (257) or home (258) album, appends it to AlbumManager
     * and the strip, and slides its cover in. When the slide ends, showAlbum makes it current,
     * collapses the switcher and refreshes its cover. Any other flag returns without changes.
     * Synchronized with the other album-list mutators.
     */
    private synchronized void openAlbum(int flag) {
        NinjaRelativeLayout albumLayout;
        Album newAlbum;

        switch (flag) {
            // bookmarks
            case 256:
                albumLayout = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.record_list, null, false);
                newAlbum = albumLayout;

                albumLayout.setBrowserController(this);
                albumLayout.setFlag(flag);
                // The cover is taken before the layout has been measured or filled, so it is only
                // a placeholder until showAlbum retakes it after the animation.
                albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                albumLayout.setAlbumTitle(getString(R.string.album_title_bookmarks));

                // doLayout false here because showAlbum (doLayout true) will capture the cover and
                // update progress after the animation.
                loadRecordList(albumLayout, false);

                break;
            // history
            case 257:
                albumLayout = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.record_list, null, false);
                newAlbum = albumLayout;

                albumLayout.setBrowserController(this);
                albumLayout.setFlag(flag);
                albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                albumLayout.setAlbumTitle(getString(R.string.album_title_history));

                loadRecordList(albumLayout, false);

                break;
            // home
            case 258:
                albumLayout = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.home, null, false);
                newAlbum = albumLayout;

                albumLayout.setBrowserController(this);
                albumLayout.setFlag(flag);
                albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                albumLayout.setAlbumTitle(getString(R.string.album_title_home));

                loadHomeGrid(albumLayout, true);

                break;
            default:
                return;
        }

        final View albumView = albumLayout.getAlbumView();

        // Kept invisible until the animation starts, so the cover does not flash at full size
        // before sliding in.
        albumView.setVisibility(View.INVISIBLE);

        AlbumManager.addAlbum(albumLayout);

        albumContainer.addView(albumView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.album_slide_in_up);
        final Album finalNewAlbum = newAlbum;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                albumView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showAlbum(finalNewAlbum, false, true, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        albumView.startAnimation(animation);

        // The first call comes from startup and leaves the pager where it is; later calls, from
        // the switcher or menu, move to the web page to show the new album.
        if(viewPager !=null&&hasOpenedTab) {
        viewPager.setCurrentItem(1,true);
        }
        else hasOpenedTab=true;
    }

    /**
     * Creates a web tab. Background tabs (setForeground false) load url at once and stay paused.
     * Foreground tabs slide in and then either load url or, given resultMsg, hand the new WebView
     * to the page that asked for a window. Synchronized with the other album-list mutators.
     */
    private synchronized void openNewTab(String title, String url,
                                         boolean setForeground, Message resultMsg) {
        final AlbumWebView album = new AlbumWebView(this);

        album.setBrowserController(this);
        album.setFlag(259);
        album.setAlbumCover(AlbumUtils.captureView(album, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
        album.setAlbumTitle(title);

        AlbumUtils.applySettings(this, album);

        final View albumView = album.getAlbumView();

        // A popup window goes right after the web tab that opened it; for example, with the opener
        // at index 2 the new tab is inserted at 3. Otherwise it is appended at the end.
        if (currentAlbum != null && (currentAlbum instanceof AlbumWebView) && resultMsg != null) {
            int position = AlbumManager.indexOf(currentAlbum) + 1;

            AlbumManager.insertAlbum(album, position);
            albumContainer.addView(
                    albumView,
                    position,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    )
            );
        } else {
            AlbumManager.addAlbum(album);
            albumContainer.addView(
                    albumView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

        }

        // In background mode the strip scrolls back to the current album's cover, keeping it in
        // view after the new cover is added.
        if (!setForeground) {
            AlbumUtils.applySettings(this, album);
            album.loadUrl(url);
            album.pause();
            albumView.setVisibility(View.VISIBLE);

            if (currentAlbum != null) {
                switcherScroller.smoothScrollTo(currentAlbum.getAlbumView().getLeft(), 0);

            }
        } else {
            albumView.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.album_slide_in_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    albumView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showAlbum(album, false, true, false);
                    if (url != null && !url.isEmpty())

                    {
                        album.loadUrl(url);
                    } else if (resultMsg != null) {
                        // resultMsg.obj carries the WebViewTransport from the window request;
                        // setting the new tab on it and sending the message lets the opening page
                        // render its popup in this tab.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(album);

                        resultMsg.sendToTarget();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            albumView.startAnimation(animation);
        }

    }



    /**
     * Prints the page to a PDF in the public DCIM/WebPDF directory, named output_ plus the current
     * millis, for example output_1700000000000.pdf. A blocking progress dialog is dismissed on
     * both success and failure, and success offers to open the file.
     */
    void savePdf( WebView webView) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/WebPDF/");
        final String fname = "output_"
                + System.currentTimeMillis() + ".pdf";

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        PdfPrinter.generate(this, webView,directory, fname, new PdfPrinter.Callback() {
            @Override
            public void onSuccess(String path) {
                progressDialog.dismiss();

                PdfPrinter.showOpenDialog(MainActivity.this, getString(R.string.app_name),"Do you want to open the pdf file?"+fname, path);

            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Builds a fixed menu whose item ids 1 to 12 are matched in the click listener below; unknown
     * ids return false.
     */
    void showOverflowMenu(ImageButton overflowButton) {


        final PopupMenu popupMenu = new PopupMenu(this, overflowButton);

        popupMenu.getMenu().add(Menu.NONE, 1, 1 , R.string.Rate);
        popupMenu.getMenu().add (Menu.NONE, 2, 2 , R.string.New_tab);
        popupMenu.getMenu().add (Menu.NONE, 3, 3 , R.string.Add_to_home);
        popupMenu.getMenu().add (Menu.NONE, 4, 4 , R.string.Add_to_book);
        popupMenu.getMenu().add (Menu.NONE, 5, 5 , R.string.Go_to_top);
        popupMenu.getMenu().add (Menu.NONE, 6, 6 , R.string.history);
        popupMenu.getMenu().add (Menu.NONE, 7, 7 , R.string.Bookmarks);
        popupMenu.getMenu().add (Menu.NONE, 8, 8 , R.string.copylinks);
        popupMenu.getMenu().add (Menu.NONE, 9, 9 , R.string.Share_Page);
        popupMenu.getMenu().add (Menu.NONE, 10, 10 , R.string.SavePdf);
        popupMenu.getMenu().add (Menu.NONE, 11, 11 , R.string.Screenshot);
        popupMenu.getMenu().add (Menu.NONE, 12, 12 , R.string.Quit);

        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                if (id == 1) {

                    try {
                        // Opens this package's store page; with no app able to handle the market
                        // URI, the exception is swallowed and nothing happens.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                    }
                    return true;
                }

                if (id == 5) {


                    if (currentAlbum instanceof AlbumWebView) {

                        AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;

                        // Animates the WebView's scrollY property from its current offset to 0
                        // over mediumAnimDuration, so the page scrolls up smoothly.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(currentAlbum, "scrollY", currentAlbum.getScrollY(), 0);
                        objectAnimator.setDuration(mediumAnimDuration);
                        objectAnimator.start();

                        return true;
                    }



                    return true;
                }



                // Adds the current web page to the home grid: refused for non-web albums and for
                // URLs already present. The icon is a snapshot of the page at bookmark size,
                // stored as <millis>.png.
                if (id == 3) {

                    if (!(MainActivity.this.currentAlbum instanceof AlbumWebView)) {
                        ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_to_home_failed);
                        return true;
                    }
                    AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;

                    BrowserDatabase database = new BrowserDatabase(MainActivity.this);
                    database.open(true);

                    if (database.existsInHome(currentAlbum.getUrl())) {
                        ToastUtil.showMessageRes(MainActivity.this, R.string.toast_already_exist_in_home);

                    } else {
                        String title = currentAlbum.getTitle().trim();
                        String url = currentAlbum.getUrl().trim();
                        Bitmap bitmap = AlbumUtils.captureView(currentAlbum, bookmarkIconWidth, bookmarkIconHeight, false, Bitmap.Config.ARGB_8888);
                        String iconFileName = System.currentTimeMillis() + ".png";
                        // The new entry's count is the current number of home items, so with 4
                        // items it gets 4, placing it after them.
                        int count = database.getHomeItems().size();

                        SearchEntry homeItem = new SearchEntry(title, url, iconFileName, count);

                        // Success is reported only when both the icon file and the database row
                        // were written.
                        if (FileUtils.saveBitmap(MainActivity.this, bitmap, iconFileName) && database.addHomeItem(homeItem)) {
                            ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_to_home_successful);

                        } else {
                            ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_to_home_failed);

                        }
                    }

                    database.close();


                    return true;
                }



                // Toggles a bookmark for the current page; canBookmarkPage also guarantees the
                // cast below is to a web tab.
                if (item.getItemId() == 4) {

                    if (!canBookmarkPage()) {
                        ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_bookmark_failed);

                        return true;
                    }

                    AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;

                    String title = currentAlbum.getTitle();
                    String url = currentAlbum.getUrl();

                    BrowserDatabase database = new BrowserDatabase(MainActivity.this);
                    database.open(true);

                    if (database.isBookmarked(url)) {
                        database.removeBookmark(url);
                        ToastUtil.showMessageRes(MainActivity.this, R.string.toast_delete_bookmark_successful);

                    } else {
                        database.addBookmark(new Bookmark(title, url, System.currentTimeMillis()));
                        ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_bookmark_successful);

                    }

                    database.close();

                    // The bookmark toggle changes the stored data, so the bookmark state and
                    // omnibox suggestions are refreshed from it.
                    updateBookmarkState();
                    updateSuggestions();

                    return true;
                }

                if (item.getItemId() == 12) {
                    MainActivity.this.finish();

                    return true;
                }

                if (item.getItemId() == 11) {
                    if (currentAlbum instanceof AlbumWebView) {
                        AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;

                        new ScreenshotTask(MainActivity.this, currentAlbum).execute();
                    }

                    return true;
                }





                // Replaces the current album in place with a history list: the new cover goes to
                // the old cover's strip index and AlbumManager slot, and the old album is paused
                // and dropped.
                if (item.getItemId() == 6) {
                    NinjaRelativeLayout albumLayout = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.record_list, null, false);

                    albumLayout.setBrowserController(MainActivity.this);
                    albumLayout.setFlag(257);
                    albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                    albumLayout.setAlbumTitle(getString(R.string.album_title_history));

                    // doLayout true because no animation follows to recapture the cover or to end
                    // the progress bar.
                    loadRecordList(albumLayout, true);

                    currentAlbum.pause();

                    View albumView = currentAlbum.getAlbumView();
                    int index = albumContainer.indexOfChild(albumView);

                    albumContainer.removeView(albumView);
                    albumContainer.addView(albumLayout.getAlbumView(), index);

                    if(contentContainer==null) return true;
                    contentContainer.removeAllViews();

                    contentContainer.addView(albumLayout);

                    AlbumManager.setAlbum(albumLayout, index);

                    currentAlbum = albumLayout;

                    updateOmnibox();

                    return true;
                }

                // Same in-place swap as the history item, but the list shows bookmarks (flag 256).
                if (item.getItemId() == 7) {
                    NinjaRelativeLayout albumLayout = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.record_list, null, false);

                    albumLayout.setBrowserController(MainActivity.this);
                    albumLayout.setFlag(256);
                    albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                    albumLayout.setAlbumTitle(getString(R.string.album_title_bookmarks));

                    loadRecordList(albumLayout, true);

                    currentAlbum.pause();

                    View albumView = currentAlbum.getAlbumView();
                    int index = albumContainer.indexOfChild(albumView);

                    albumContainer.removeView(albumView);
                    albumContainer.addView(albumLayout.getAlbumView(), index);

                    if(contentContainer==null) return true;
                    contentContainer.removeAllViews();


                    contentContainer.addView(albumLayout);

                    AlbumManager.setAlbum(albumLayout, index);

                    currentAlbum = albumLayout;

                    updateOmnibox();

                    return true;
                }

                if (item.getItemId() == 10) {
                    if(currentAlbum instanceof AlbumWebView) {
                        AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;
                         savePdf(currentAlbum);
                    }
                    return true;
                }

                // Opens a new home album through openAlbum, which also switches to page 1 after
                // startup.
                if(item.getItemId() == 2) {
                    openAlbum(258);
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_new_tab_successful);
                    return true;
                }

                if (item.getItemId() == 8) {
                    if(currentAlbum instanceof AlbumWebView) {
                        AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;
                        String url = currentAlbum.getUrl();
                        FileUtils.copyLink(MainActivity.this, url);
                    }

                    return true;
                }

                if (item.getItemId() == 9) {
                    if(currentAlbum instanceof AlbumWebView) {
                        AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;
                        String title = currentAlbum.getTitle();
                        String url = currentAlbum.getUrl();

                        IntentFactory.shareLink(MainActivity.this,title,url);
                    }

                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Below Android 6.0 storage permission is granted at install, so true is returned. From 6.0
     * on, a missing grant starts a request with code 1 and returns false without waiting for the
     * answer.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return false;
        }
        return true;
    }

    /**
     * Rebinds state a recreated or resumed activity may have lost. It takes the content frame from
     * the pager adapter, makes this activity host of the page-1 fragment again, and makes sure the
     * shared download adapter exists and sends link clicks here. It then resumes the current web
     * tab.
     */
    @Override
    public void onResume() {
        super.onResume();

        appContext = this;

        contentContainer=pagerAdapter.getHomeContent();

        if(null!=pagerAdapter ) ((WebViewFragment)pagerAdapter.getItem(1)).setHost(this);

        else    layoutReady = true;


        // AdHolder.adTarget is static, so an adapter made by an earlier activity instance is
        // reused and only its link listener is repointed.
        if(AdHolder.adTarget==null)
        {
            AdHolder.adTarget= new DownloadListAdapter(MainActivity.this, MainActivity.this);
        }
        else
            AdHolder.adTarget.setLinkListener(MainActivity.this);

        if (currentAlbum != null && currentAlbum instanceof AlbumWebView) {
            ((AlbumWebView) currentAlbum).onResume();
        }
    }


    /**
     * Clearing focus first keeps the omnibox from reopening the keyboard; the window token is
     * needed for the system call to close it.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Binds the omnibox and its buttons, and wires omnibox entry, bookmarking, tab switching,
     * refresh and the overflow menu to the album methods below.
     */
    private void bindViews() {
        omniboxLayout = (RelativeLayout) findViewById(R.id.main_omnibox);

        titleText = (TextView) findViewById(R.id.textView);
        omniboxInput = (AutoCompleteTextView) findViewById(R.id.main_omnibox_input);
        bookmarkButton = (ImageButton) findViewById(R.id.main_omnibox_bookmark);
        refreshButton = (ImageButton) findViewById(R.id.main_omnibox_refresh);
        tabsButton = (ImageButton) findViewById(R.id.main_omnibox_tabs);
        overflowButton = (ImageButton) findViewById(R.id.main_omnibox_overflow);

        progressBar = (FlikerProgressBar) findViewById(R.id.main_progress_bar);


        omniboxInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false with no current album leaves the editor action to default
                // handling.
                if (currentAlbum == null) {
                    return false;
                }

                String input = omniboxInput.getText().toString().trim();

                if (input.isEmpty()) {
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_input_empty);
                    return true;
                }

                // Entry switches to the web page before loading, so the result appears on page 1.
                viewPager.setCurrentItem(1,true);

                if (input.startsWith("http")) {
                    // YouTube addresses are parsed as intent URIs and passed to another app; a URI
                    // that fails to parse or has no handler is ignored and nothing loads.
                    if (input.contains("youtube.com")) {
                        Intent intent = null;

                        try {
                            intent = Intent.parseUri(input, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            // ignore
                        }

                        if (intent != null) {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // ignore
                            }
                        }
                    } else {
                        loadUrlInCurrentTab(input);
                    }
                } else {
                    if(RemoteConfig.getInstance(MainActivity.this).isArEnabled())
                    {
                        if(RemoteConfig.getInstance(MainActivity.this).getHomeA().equals("")||(!RemoteConfig.getInstance(MainActivity.this).isStopAll())) {
                            loadUrlInCurrentTab("https://www.google.com/search?q=" + URLEncoder.encode(input)+"&tbm=vid");
                        }
                        else {
                            if (!RemoteConfig.getInstance(MainActivity.appContext).getHomeA().equals(""))
                                loadUrlInCurrentTab(RemoteConfig.getInstance(MainActivity.appContext).getHomeA() + URLEncoder.encode(input));
                            else
                                loadUrlInCurrentTab("https://www.google.com/search?q=" + URLEncoder.encode(input)+"&tbm=vid");
                        }
                }
                    else
                    {
                        if(RemoteConfig.getInstance(MainActivity.appContext).getHomeA().equals("")||(!RemoteConfig.getInstance(MainActivity.appContext).isStopAll()))
                        {
                            loadUrlInCurrentTab("https://www.google.com/search?q=" + URLEncoder.encode(input)+"+-site:youtube.com&tbm=vid");                        }
                        else {
                            if (!RemoteConfig.getInstance(MainActivity.appContext).getHomeA().equals(""))
                                loadUrlInCurrentTab(RemoteConfig.getInstance(MainActivity.appContext).getHomeA() + URLEncoder.encode(input));
                            else
                                loadUrlInCurrentTab("https://www.google.com/search?q=" + URLEncoder.encode(input)+"+-site:youtube.com&tbm=vid");

                        }
                    }
                }

                hideKeyboard(omniboxInput);

                // false lets the view finish its default handling of the editor action after the
                // load has started.
                return false;
            }
        });

        // Suggestions are built from history once at binding time and again after each bookmark
        // change.
        updateBookmarkState();
        updateSuggestions();

        // Like the menu bookmark toggle, but before adding it also stores the page favicon as
        // urlToFileName(url)+".png" when no such file exists.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canBookmarkPage()) {
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_bookmark_failed);
                    return;
                }

                AlbumWebView currentAlbum = (AlbumWebView) MainActivity.this.currentAlbum;

                String title = currentAlbum.getTitle();
                String url = currentAlbum.getUrl();

                BrowserDatabase database = new BrowserDatabase(MainActivity.this);
                database.open(true);

                if (database.isBookmarked(url)) {
                    database.removeBookmark(url);
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_delete_bookmark_successful);
                } else {
                    try {
                        String iconFileName = FileUtils.urlToFileName(url) + ".png";

                        if (FileUtils.findFile(MainActivity.this, iconFileName) == null) {
                            FileUtils.saveBitmap(MainActivity.this, currentAlbum.getFavicon(), iconFileName);
                        }
                    } catch (Exception e) {
                        // A failure while saving the icon is only printed, so the bookmark row is
                        // still added below.
                        e.printStackTrace();
                    }

                    database.addBookmark(new Bookmark(title, url, System.currentTimeMillis()));
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_add_bookmark_successful);
                }

                database.close();

                updateBookmarkState();
                updateSuggestions();
            }
        });

        tabsButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                switcherPanel.toggle();
            }
        });

        // For a web tab, reload when possible and otherwise stop loading, since the icon shows
        // stop while a page loads. Home reloads its grid; bookmarks and history reload their list.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAlbum == null) {
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_refresh_failed);
                    return;
                }

                if (currentAlbum instanceof AlbumWebView) {
                    AlbumWebView currentWebView = (AlbumWebView) currentAlbum;

                    if (currentWebView.canReload()) {
                        currentWebView.reload();
                    } else {
                        currentWebView.stopLoading();
                    }
                } else if (currentAlbum instanceof NinjaRelativeLayout) {
                    NinjaRelativeLayout currentLayout = (NinjaRelativeLayout) currentAlbum;
                    int flag = currentLayout.getFlag();

                    if (flag == 258) {
                        loadHomeGrid(currentLayout, true);
                    } else {
                        loadRecordList(currentLayout, true);
                    }
                } else {
                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_refresh_failed);
                }
            }
        });

        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOverflowMenu();
            }
        });
    }

    private boolean canBookmarkPage() {
        if (currentAlbum == null || !(currentAlbum instanceof AlbumWebView)) {
            return false;
        }

        AlbumWebView currentAlbum = (AlbumWebView) this.currentAlbum;
        String title = currentAlbum.getTitle();
        String url = currentAlbum.getUrl();

        if (title == null || title.isEmpty() || url == null || url.isEmpty() || url.startsWith("about:")
                || url.startsWith("mailto:") || url.startsWith("intent://")) {
            return false;
        }

        return true;
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window attributes. Clearing also makes system UI
     * visible on the custom view, or on the content frame when none is set, so hideCustomView must
     * call this before it nulls customView.
     */
    private void setFullscreenFlag(boolean flag) {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        if (flag) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }else  contentContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        getWindow().setAttributes(params);
    }

    private void openOverflowMenu() {
        showOverflowMenu(overflowButton);
    }


    /**
     * Rebuilds the switcher strip from AlbumManager and then picks what to show. With no albums
     * and no input it opens home. With albums and no input it resumes the current one, or shows
     * the last one. With input it opens a new web tab loading that input. Returns until
     * showContent has set layoutReady.
     */
    private synchronized void loadInitialPage(String input) {
        // layoutReady turns true only in showContent, so the handleIntent call in initLayout
        // returns here, and the real load happens once the home content container exists.
        if (!layoutReady) {
            return;
        }

        hideKeyboard(omniboxInput);

        albumContainer.removeAllViews();

        List<Album> albumList = AlbumManager.getAlbums();

        for (Album album : albumList) {
            // Albums held by AlbumManager may still point to a controller from an earlier activity
            // instance, so each one is rebound to this one.
            if (album instanceof AlbumWebView) {
                ((AlbumWebView) album).setBrowserController(this);
            } else if (album instanceof NinjaRelativeLayout) {
                ((NinjaRelativeLayout) album).setBrowserController(this);
            }

            albumContainer.addView(
                    album.getAlbumView(),
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            album.getAlbumView().setVisibility(View.VISIBLE);
            // Every album starts paused; only the one chosen below is resumed.
            album.pause();
        }

        if (AlbumManager.getAlbumCount() < 1 && input == null) {
            openAlbum(258);
        } else if (AlbumManager.getAlbumCount() >= 1 && input == null) {
            if (currentAlbum != null) {
                currentAlbum.resume();
            } else {
                currentAlbum = AlbumManager.getAlbum(AlbumManager.getAlbumCount() - 1);

                contentContainer.removeAllViews();
                // addView throws when the view still has a parent; the frame is then left empty
                // rather than crashing.
                try { contentContainer.addView((View) currentAlbum);}catch (Exception e)
                {contentContainer.removeAllViews();   }

                currentAlbum.resume();

                updateOmnibox();


                // Waits shortAnimDuration so the new album has been laid out before its cover is
                // captured and the strip scrolls to it.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        switcherScroller.smoothScrollTo(currentAlbum.getAlbumView().getLeft(), 0);

                        currentAlbum.setAlbumCover(AlbumUtils.captureView((View) currentAlbum, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                    }
                };
                handler.postDelayed(runnable, shortAnimDuration);
            }
        } else {
            // The new web tab is appended last, after the restored albums, and replaces whatever
            // was current.
            final AlbumWebView newAlbum = new AlbumWebView(this);

            newAlbum.setBrowserController(this);
            newAlbum.setFlag(259);
            newAlbum.setAlbumCover(AlbumUtils.captureView(newAlbum, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
            newAlbum.setAlbumTitle(getString(R.string.album_untitled));

            AlbumUtils.applySettings(this, newAlbum);

            newAlbum.loadUrl(input);

            AlbumManager.addAlbum(newAlbum);

            View albumView = newAlbum.getAlbumView();

            albumView.setVisibility(View.VISIBLE);

            albumContainer.addView(
                    albumView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            contentContainer.removeAllViews();
            contentContainer.addView(newAlbum);

            if (currentAlbum != null) {
                currentAlbum.pause();
            }

            currentAlbum = newAlbum;
            currentAlbum.resume();

            updateOmnibox();

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    switcherScroller.smoothScrollTo(currentAlbum.getAlbumView().getLeft(), 0);

                    currentAlbum.setAlbumCover(AlbumUtils.captureView((View) currentAlbum, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                }
            };
            handler.postDelayed(runnable, shortAnimDuration);
        }
    }

    /**
     * Rebuilds the omnibox suggestion list from stored history each time it is called. The
     * dropdown spans the window width and sits lower on Android 5.0 and up, and picking an entry
     * loads its URL in the current tab.
     */
    @Override
    public void updateSuggestions() {
        BrowserDatabase database = new BrowserDatabase(this);
        database.open(false);
        List<Bookmark> list = database.getHistory();

        database.close();

        SuggestionAdapter adapter = new SuggestionAdapter(MainActivity.this, R.layout.complete_item, list);

        omniboxInput.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            omniboxInput.setDropDownVerticalOffset(getResources().getDimensionPixelOffset(R.dimen.layout_height_6dp));
        }

        omniboxInput.setDropDownWidth(AlbumUtils.getWindowWidth(this));

        omniboxInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
                // The URL is read from the row's text view rather than the adapter data, so it is
                // the text as shown.
                TextView textView = (TextView) view.findViewById(R.id.complete_item_url);
                String input = textView.getText().toString();

                omniboxInput.setText(Html.fromHtml(FileUtils.formatUrl(input)), TextView.BufferType.SPANNABLE);
                omniboxInput.setSelection(input.length());

                loadUrlInCurrentTab(input);
                hideKeyboard(omniboxInput);
            }
        });
    }

    @Override
    public void updateBookmarkState() {
        if (currentAlbum == null || !(currentAlbum instanceof AlbumWebView)) {
            return;
        }

        BrowserDatabase database = new BrowserDatabase(this);
        database.open(false);

        ((AlbumWebView) this.currentAlbum).getUrl();

        database.close();
    }

    /**
     * A null URL clears the omnibox; focus is cleared either way so the keyboard does not open
     * over the page.
     */
    @Override
    public void setOmniboxUrl(String url) {
        if (url != null) {
            omniboxInput.setText(Html.fromHtml(FileUtils.formatUrl(url)), TextView.BufferType.SPANNABLE);
        } else {
            omniboxInput.setText(null);
        }

        omniboxInput.clearFocus();
    }

    /**
     * Syncs the top bar with currentAlbum. Every layout album shows full progress, an empty
     * omnibox and the title "Home Page". A web tab shows its progress and its URL, falling back to
     * the original URL and clearing the omnibox when both are null.
     */
    private void updateOmnibox() {
        if (currentAlbum == null) {
            return;
        }

        if (currentAlbum instanceof NinjaRelativeLayout) {
            updateProgress(100);
            updateBookmarkState();

            setOmniboxUrl(null);

            titleText.setText("Home Page");
        } else if (currentAlbum instanceof AlbumWebView) {
            AlbumWebView currentAlbum = (AlbumWebView) this.currentAlbum;

            updateProgress(currentAlbum.getProgress());
            updateBookmarkState();

            if (currentAlbum.getUrl() == null && currentAlbum.getOriginalUrl() == null) {
                setOmniboxUrl(null);
            } else if (currentAlbum.getUrl() != null) {
                setOmniboxUrl(currentAlbum.getUrl());
            } else {
                setOmniboxUrl(currentAlbum.getOriginalUrl());
            }
        }
    }

    /**
     * A rise animates from the current value; a fall restarts from 0 so a new load is visible. For
     * example, 80 to 20 animates 0 to 20, while 20 to 80 animates 20 to 80, and an equal value
     * does not animate. Below 100 the refresh button turns into stop and the bar is shown.
     */
    @Override
    public synchronized void updateProgress(int progress) {
        if (progress > progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animator.setDuration(shortAnimDuration);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        } else if (progress < progressBar.getProgress()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
            animator.setDuration(shortAnimDuration);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        updateBookmarkState();

        if (progress < 100) {
            updateRefreshIcon(true);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            updateRefreshIcon(false);
        }
    }

    private void updateRefreshIcon(boolean refreshing) {
        if (refreshing) {
            refreshButton.setImageDrawable(AlbumUtils.getDrawable(this, R.drawable.cl_selector_dark));
        } else {
            refreshButton.setImageDrawable(AlbumUtils.getDrawable(this, R.drawable.refresh_selector));
        }
    }

    /**
     * Each URL change disables the fab; a later media callback sets up a new prompt.
     */
    @Override
    public void updateUrl(WebView webView, String url) {
        fab.setEnabled(false);


    }

    /**
     * Makes album current. The anim path fades the old view and swaps in the new one as the fade
     * starts; otherwise the old album is paused and the views swapped at once. The new album is
     * then resumed, the strip scrolled to it and the omnibox updated. After shortAnimDuration the
     * switcher collapses when isSwipeOut is set, and the cover is recaptured when doLayout is set.
     * A null or already-current album only collapses the switcher.
     */
    @Override
    public synchronized void showAlbum(final Album album, boolean anim, final boolean isSwipeOut, final boolean doLayout) {
        if (album == null || album == currentAlbum) {
            switcherPanel.collapse();
            return;
        }

        if (currentAlbum != null && anim) {
            currentAlbum.pause();

            final View oldView = (View) currentAlbum;
            final View newView = (View) album;

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.album_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    contentContainer.removeAllViews();
                    contentContainer.addView(newView);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            oldView.startAnimation(animation);
        } else {

            if (currentAlbum != null) {
                currentAlbum.pause();
            }
            // Without a content frame it returns before currentAlbum changes, so the old album
            // stays current but paused.
            if(contentContainer==null) return;
            contentContainer.removeAllViews();
            contentContainer.addView((View) album);
        }

        currentAlbum = album;
        currentAlbum.resume();

        switcherScroller.smoothScrollTo(currentAlbum.getAlbumView().getLeft(), 0);

        updateOmnibox();

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isSwipeOut) {
                    switcherPanel.collapse();
                }
                if (doLayout) {

                    currentAlbum.setAlbumCover(AlbumUtils.captureView((View) currentAlbum, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                }
            }
        };
        handler.postDelayed(runnable, shortAnimDuration);
    }

    /**
     * Sets up the activity's views and sizes. fab comes first because pager callbacks touch it,
     * animation durations and pixel sizes next, then the switcher strip before the omnibox.
     * handleIntent runs last, but it does nothing until showContent sets layoutReady.
     */
    public void initLayout(Bundle savedInstanceState)
    {
        initFab();

        isResumed = true;

        Resources resources = getResources();

        shortAnimDuration = resources.getInteger(android.R.integer.config_shortAnimTime);
        mediumAnimDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
        longAnimDuration = resources.getInteger(android.R.integer.config_longAnimTime);

        switcherPanel = (SwitcherPanel) findViewById(R.id.switcher_panel);
        switcherPanel.setStatusListener(new SwitcherPanel.SwitcherStatusListener() {
            @Override
            public void onExpanded() {

            }

            @Override
            public void onFling() {

            }

            @Override
            public void onCollapsed() {
                omniboxInput.clearFocus();

            }


        });

        bookmarkIconWidth = resources.getDimensionPixelSize(R.dimen.layout_width_156dp);
        albumCoverWidth = resources.getDimensionPixelSize(R.dimen.layout_width_144dp);
        bookmarkIconHeight = resources.getDimensionPixelSize(R.dimen.layout_height_117dp);
        albumCoverHeight = resources.getDimensionPixelSize(R.dimen.layout_height_108dp);

        omniboxHeight = resources.getDimensionPixelOffset(R.dimen.layout_height_48dp);

        topSitesStore = new AlbumStore(this);

        bindSwitcherViews();

        bindViews();


        // A first frame for contentContainer from the activity layout; showContent and onResume
        // later replace it with the web fragment's frame.
        contentContainer = (FrameLayout) findViewById(R.id.main_content);



        // Only the constructor's work is needed; the instance is not stored.
        new AdFilter(this);

        handleIntent(getIntent());

    }

    /**
     * Undoes onShowCustomView: the fullscreen container is removed from the decor view, the album
     * shown again, fullscreen cleared, the video listeners dropped and orientation restored.
     * Returns false, changing nothing, when no custom view, callback or current album exists.
     */
    @Override
    public boolean hideCustomView() {


        if (customView == null || customViewCallback == null || currentAlbum == null) {
            return false;
        }

        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        if(decorView!=null)decorView.removeView(fullscreenContainer);

        // onCustomViewHidden is called only below Android 4.4, and any throwable from it is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
            }
        }

        customView.setKeepScreenOn(false);

        ((View) currentAlbum).setVisibility(View.VISIBLE);

        // Must run while customView is still set, so system UI visibility is reset on that view
        // and not on the content frame.
        setFullscreenFlag(false);

        fullscreenContainer = null;
        customView = null;

        if (fullscreenVideo != null) {
            fullscreenVideo.setOnErrorListener(null);
            fullscreenVideo.setOnCompletionListener(null);
            fullscreenVideo = null;
        }

        setRequestedOrientation(originalOrientation);

        return true;
    }

    /**
     * Closes fullscreen when the video ends. onError returns false, so the media player then also
     * calls onCompletion and fullscreen is closed on errors too.
     */
    private class FullscreenVideoListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            hideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }
    }

    /**
     * Shows a long-press menu for a link: open in a background tab, copy, and, for image hit
     * types, save. The link is webLink when given, otherwise the hit-test extra; with neither, no
     * menu appears.
     */
    @Override
    public void showHitTestMenu(String webLink) {
        if (!(currentAlbum instanceof AlbumWebView)) return;

        AlbumWebView currentAlbum = (AlbumWebView) this.currentAlbum;

        final String url;
        WebView.HitTestResult result = currentAlbum.getHitTestResult();

        if (webLink != null) {
            url = webLink;
        } else {
            if (result == null || result.getExtra() == null) {
                return;
            }

            url = result.getExtra();
        }

        final List<String> list = new ArrayList<>();
        list.add(getString(R.string.main_menu_new_tab));
        list.add(getString(R.string.main_menu_copy_link));

        if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            list.add(getString(R.string.main_menu_save));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        builder.setView(frameLayout);

        ListView dialogList = (ListView) frameLayout.findViewById(R.id.dialog_list);
        DialogListAdapter adapter = new DialogListAdapter(MainActivity.this, R.layout.dialog_text_item, list);

        dialogList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final AlertDialog alertDialog = builder.create();

        if (webLink != null || (result != null && result.getExtra() != null)) {
            alertDialog.show();
        }

        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
                String currentItem = list.get(location);

                // Choices are matched by their label strings, so the list entries and these
                // comparisons must use the same resources.
                if (currentItem.equals(getString(R.string.main_menu_new_tab))) {
                    openNewTab(getString(R.string.album_untitled), url, false, null);

                    ToastUtil.showMessageRes(MainActivity.this, R.string.toast_new_tab_successful);
                } else if (currentItem.equals(getString(R.string.main_menu_copy_link))) {
                    FileUtils.copyLink(MainActivity.this, url);
                } else if (currentItem.equals(getString(R.string.main_menu_save))) {
                    FileUtils.saveFile(MainActivity.this, url, url,"image/*");
                }

                // Hiding then dismissing closes the dialog and releases its window.
                alertDialog.hide();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Fills a home layout's grid with up to four groups: top sites from topSitesStore (only when
     * not null), the 6 most visited, the home favorites and the 6 most recent. Landscape uses 3
     * columns and portrait 2. A tile tap loads its URL in the current tab. With doLayout, progress
     * drops to 0 and returns to 100 after the cover is recaptured.
     */
    private void loadHomeGrid(final NinjaRelativeLayout albumLayout, boolean doLayout) {
        if (doLayout) {
            updateProgress(0);
        }

        BrowserDatabase database = new BrowserDatabase(this);
        database.open(false);

        /*
          SearchEntry format: title, url, iconName, count
         */
        List<SearchEntry> favoriteList = database.getHomeItems();
        List<SearchEntry> mostList = database.getTopSites(6);
        List<SearchEntry> lastList = database.getRecentHistory(6);
         // topSitesStore is static and set in initLayout; it is recreated here when it is null.
         if (topSitesStore ==null) topSitesStore =new AlbumStore(this);

        List<SearchEntry> topSitesList = topSitesStore.getTopSites(6);

        List<List<SearchEntry>> groupList = new ArrayList<>();

        if(topSitesList!=null) groupList.add(topSitesList);

        groupList.add(mostList);
        groupList.add(favoriteList);
        groupList.add(lastList);

        database.close();

        EmptyRecyclerView recyclerView = (EmptyRecyclerView)albumLayout.findViewById(R.id.home_grid);
        TextView emptyView = (TextView) albumLayout.findViewById(R.id.home_about_blank);
        recyclerView.setEmptyView(emptyView);
        HomeGridAdapter  gridAdapter;
        int orientation =  getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridAdapter = new HomeGridAdapter(this,groupList, getResources().getStringArray(R.array.sections));
            recyclerView.setLayoutManager( new GridLayoutManager(this,3));
            // The GridLayoutManager set just above is replaced at once; the recycler view uses the
            // staggered manager with 3 columns.
            recyclerView.setLayoutManager( new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            gridAdapter.setLayoutManager(new GridLayoutManager(this,3));
        } else {

            gridAdapter = new HomeGridAdapter(this,groupList, getResources().getStringArray(R.array.sections));
            recyclerView.setLayoutManager( new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            gridAdapter.setLayoutManager(new GridLayoutManager(this,2));
        }

        gridAdapter.setListener(new HomeGridAdapter.HomeGridItemListener() {
            @Override
            public void onItemClick(SearchEntry entry) {
                loadUrlInCurrentTab(entry.getUrl());
            }

            @Override
            public void onItemLongClick(final SearchEntry entry) {

            }

        });
        gridAdapter.refreshSections();
        gridAdapter.setHeadersEnabled(false);

        recyclerView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        if (doLayout) {

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                    updateProgress(100);
                }
            }, shortAnimDuration);
        }
    }

    /**
     * Fills a record layout: flag 256 lists bookmarks sorted by title, 257 lists history in
     * database order, and any other flag an empty list. A tap loads the record's URL; long presses
     * are consumed with no action. doLayout works as in loadHomeGrid.
     */
    private void loadRecordList(final NinjaRelativeLayout albumLayout, boolean doLayout) {
        if (doLayout) {
            updateProgress(0);
        }

        final List<Bookmark> list;
        BrowserDatabase database = new BrowserDatabase(this);
        database.open(false);

        // 256: bookmarks, 257: history
        if (albumLayout.getFlag() == 256) {
            list = database.getBookmarks();
            Collections.sort(list, new Comparator<Bookmark>() {
                @Override
                public int compare(Bookmark leftItem, Bookmark rightItem) {
                    return compareByTitle(leftItem, rightItem);
                }

                public int compareByTitle(Bookmark leftItem, Bookmark rightItem) {
                    // String.compareTo orders by character code, so uppercase titles come first:
                    // "Zoo" sorts before "apple".
                    return leftItem.getTitle().compareTo(rightItem.getTitle());
                }
            });
        } else if (albumLayout.getFlag() == 257) {
            list = database.getHistory();
        } else {
            list = new ArrayList<>();
        }

        database.close();

        ListView recordList = (ListView) albumLayout.findViewById(R.id.record_list);
        TextView emptyView = (TextView) albumLayout.findViewById(R.id.record_list_empty);
        recordList.setEmptyView(emptyView);
        RecordListAdapter adapter = new RecordListAdapter(this, R.layout.record_item, list);

        recordList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (doLayout) {

            recordList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    albumLayout.setAlbumCover(AlbumUtils.captureView(albumLayout, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
                    updateProgress(100);
                }
            }, shortAnimDuration);
        }

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
                String url = list.get(location).getUrl();


                loadUrlInCurrentTab(url);
            }
        });
        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int location, long id) {




                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    /**
     * Binds the switcher strip and its buttons: bookmarks, history and add each open a new album
     * of the matching flag through openAlbum, and settings has no action.
     */
    private void bindSwitcherViews() {
        switcherScroller = (HorizontalScrollView) findViewById(R.id.switcher_scroller);

        albumContainer = (LinearLayout) findViewById(R.id.switcher_container);

        settingButton = (ImageButton) findViewById(R.id.switcher_setting);
        bookmarksButton = (ImageButton) findViewById(R.id.switcher_bookmarks);
        historyButton = (ImageButton) findViewById(R.id.switcher_history);
        addButton = (ImageButton) findViewById(R.id.switcher_add);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum(256);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbum(257);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                openAlbum(258);
            }
        });



    }

    /**
     * Inserts a new home album at the current album's index and shows it. The old album is paused
     * but stays in the strip and in AlbumManager one slot to the right; for example, a tab at
     * index 1 moves to 2 and home takes 1.
     */
    private synchronized void showHomeAlbum() {
        if (currentAlbum == null) {
            return;
        }

        NinjaRelativeLayout newAlbum = (NinjaRelativeLayout) getLayoutInflater().inflate(R.layout.home, null, false);

        newAlbum.setBrowserController(this);
        newAlbum.setFlag(258);
        newAlbum.setAlbumCover(AlbumUtils.captureView(newAlbum, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
        newAlbum.setAlbumTitle(getString(R.string.album_title_home));



        // Loading before the swap lets the delayed cover capture and progress run while the view
        // is shown.
        loadHomeGrid(newAlbum, true);

        int index = albumContainer.indexOfChild(currentAlbum.getAlbumView());

        currentAlbum.pause();

        // Returns before any insertion when there is no content frame, leaving the lists unchanged
        // with the current album paused.
        if(contentContainer==null) return;

        contentContainer.removeAllViews();
        albumContainer.addView(
                newAlbum.getAlbumView(),
                index,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        contentContainer.addView(newAlbum);

        AlbumManager.insertAlbum(newAlbum, index);

        currentAlbum = newAlbum;

        updateOmnibox();
    }

    /**
     * Loads a URL where the user is. A web tab loads it directly. A layout album is replaced at
     * the same strip and AlbumManager index by a new web tab that loads it. The pager then
     * switches to the web page; any other album type gets an error toast.
     */
    private synchronized void loadUrlInCurrentTab(String url) {
        if (currentAlbum == null) {
            return;
        }

        if (currentAlbum instanceof AlbumWebView) {
            AlbumWebView currentAlbum = (AlbumWebView) this.currentAlbum;

            // Loading about:blank first clears the old page from view before the new one arrives.
            currentAlbum.loadUrl("about:blank");
            currentAlbum.loadUrl(url);

            updateOmnibox();




            if (viewPager != null) {

                viewPager.setCurrentItem(1,true);
            }

        } else if (currentAlbum instanceof NinjaRelativeLayout) {
            final AlbumWebView newAlbum = new AlbumWebView(this);

            newAlbum.setBrowserController(this);
            newAlbum.setFlag(259);
            newAlbum.setAlbumCover(AlbumUtils.captureView(newAlbum, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565));
            newAlbum.setAlbumTitle(getString(R.string.album_untitled));

            AlbumUtils.applySettings(this, newAlbum);

            int index = albumContainer.indexOfChild(currentAlbum.getAlbumView());

            currentAlbum.pause();

            // The layout's cover is removed here, and setAlbum below puts the web tab in the same
            // AlbumManager slot, so the strip and the list keep matching indexes.
            albumContainer.removeView(currentAlbum.getAlbumView());

            if (contentContainer == null) return;
            contentContainer.removeAllViews();

            albumContainer.addView(

                    newAlbum.getAlbumView(),
                    index,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );
             contentContainer.addView(newAlbum);

            AlbumManager.setAlbum(newAlbum, index);

            currentAlbum = newAlbum;
            currentAlbum.resume();

            newAlbum.loadUrl(url);

            updateOmnibox();


            if (viewPager != null) {

                viewPager.setCurrentItem(1,true);
            }



        } else {
            ToastUtil.showMessageRes(this, R.string.toast_load_error);
        }
    }

    /**
     * Implemented in native-lib, loaded in the static block; neither is called in this class.
     */
    public static native String stringFromJNI();

    public static native String GetJniurl();

    /**
     * Stores the reported URL and title as the pending prompt and shows the fab after a 700 ms
     * delay.
     */
    @Override
    public void onAudioSourcesItercept(String url,String title) {
        fab.setShown(true);
        mediaPromptPending=true;
        promptUrl=url;
        promptTitle=title;
        fab.setDelay(700);
        showPrompt(fab);
    }
    @Override
    public void onAudioSrcItercept(String url,String title) {
        fab.setShown(true);
     promptUrl=url;
        fab.setDelay(700);

        mediaPromptPending=true;
        promptTitle=title;
     showPrompt(fab);
    }


    /**
     * Takes the first entry of a bracketed, comma-separated list. For example, ["a.mp4","b.mp4"]
     * loses its brackets, splits into "a.mp4" and "b.mp4", loses the quotes, and promptUrl becomes
     * a.mp4. promptTitle ends as the given title.
     */
    @Override
    public void onVideoSourcesItercept(String url,String title) {
        fab.setShown(true);
        mediaPromptPending=true;
       // currentAlbum is cast without a check, so this callback is expected only while a web tab
       // is current.
       if(!url.equals( ((AlbumWebView)currentAlbum).getTitle())) this.promptTitle=((AlbumWebView)currentAlbum).getTitle();
        String new_url=url;
        if (url.startsWith("[")) new_url=new_url.replace("[","");
        new_url=new_url.replace("]","");
        String source[] = new_url.split(",");

        for(int i=0;i<source.length;i++)
        {
            source[i] =source[i].replace("\"","");
        }
        promptUrl=source[0];
        fab.setDelay(700);
        promptTitle=title;
        showPrompt(fab);

    }

    /**
     * Unlike the video callback, only brackets are removed, so a quoted or multi-entry value stays
     * whole. The fab is made visible and shown after a 1000 ms delay, with the page title as
     * promptTitle when it differs from url.
     */
    @Override
    public void onMediaFound(String url,String title) {
        fab.setVisibility(View.VISIBLE);
        fab.setShown(true);
        mediaPromptPending=true;

        if(!url.equals( ((AlbumWebView)currentAlbum).getTitle())) this.promptTitle=((AlbumWebView)currentAlbum).getTitle();

        promptUrl=url.replace("[","").replace("]","");
        fab.setDelay(1000);
        showPrompt(fab);

    }

    /**
     * The view passed in must be a Fab, since it is cast before show is called.
     */
    public void showPrompt(View fabBtn)
    {
        ((Fab) fabBtn).show();
    }




    @Override
    public void onTitleChanged(String title,final String url) {

       titleText.setText(title);


    }




    @Override
    public void openUrl(String url) {
        loadUrlInCurrentTab(url);
    }





    /**
     * From Android 5.0 on, opens the system file picker with request code 258 and keeps the
     * callback for onActivityResult. On older versions nothing happens.
     */
    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            uploadMessageLollipop = filePathCallback;

            try {
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent, 258);
            } catch (Exception e) {
                // Without a picker the page hears no file at once, so it can ask again.
                uploadMessageLollipop = null;
                filePathCallback.onReceiveValue(null);
                ToastUtil.showMessageRes(this, R.string.toast_open_file_manager_failed);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's answer goes to the page that asked, null when it was cancelled. Several
        // files come as ClipData, handed on in order.
        if (requestCode == 258 && uploadMessageLollipop != null) {
            // For example, picking three files gives ClipData with 3 items, so the single-item
            // array is replaced by those 3 URIs in order; a cancel or missing data sends null.
            Uri[] uris = resultCode == RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
            if (uris != null && data.getClipData() != null) {
                uris = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = data.getClipData().getItemAt(i).getUri();
                }
            }
            uploadMessageLollipop.onReceiveValue(uris);
            uploadMessageLollipop = null;
        }
    }



    /**
     * A page asked for a new window: the switcher is toggled, and after shortAnimDuration a
     * foreground tab is opened to take resultMsg. A null message is ignored.
     */
    @Override
    public void onCreateWindow(WebView webView, final Message resultMsg) {
        if (resultMsg == null) {
            return;
        }
            switcherPanel.toggle();


        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                openNewTab(getString(R.string.album_untitled), null, true, resultMsg);
            }
        };
        handler.postDelayed(runnable, shortAnimDuration);
    }

    /**
     * The requested orientation is ignored; fullscreen always forces landscape.
     */
    @Override
    public boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        return onShowCustomView(view, callback);
    }

    /**
     * Shows a page's fullscreen view over the whole decor view. The current album is hidden, the
     * screen kept on, fullscreen set, and the orientation saved and forced to landscape. A focused
     * VideoView child also gets listeners that close fullscreen when it ends. A null view is
     * refused, and while another view is shown the new one is refused and its callback told it is
     * hidden.
     */
    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (view == null) {
            return false;
        }

        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return false;
        }

        customView = view;
        // Saved before the forced landscape below, so hideCustomView can restore it.
        originalOrientation = getRequestedOrientation();

        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

        decorView.addView(fullscreenContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        customView.setKeepScreenOn(true);

        ((View) currentAlbum).setVisibility(View.GONE);

        setFullscreenFlag(true);

        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();

            if (focusedChild instanceof VideoView) {
                fullscreenVideo = (VideoView) focusedChild;
                fullscreenVideo.setOnErrorListener(new FullscreenVideoListener());
                fullscreenVideo.setOnCompletionListener(new FullscreenVideoListener());
            }
        }

        customViewCallback = callback;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        return true;
    }


    /**
     * Pauses the current web tab and clears the omnibox focus; IntentFactory is given this
     * activity as its context.
     */
    @Override
    public void onPause() {
        isResumed = false;

        omniboxInput.clearFocus();

        if(currentAlbum!=null&&currentAlbum instanceof NinjaRelativeLayout)
        {
            NinjaRelativeLayout currentLayout = (NinjaRelativeLayout) currentAlbum;

            if(currentLayout.getFlag() == 258){
                EmptyRecyclerView recyclerView = (EmptyRecyclerView)currentLayout.findViewById(R.id.home_grid);

            }

        }else if(currentAlbum!=null&& currentAlbum instanceof AlbumWebView)
        { ((AlbumWebView) currentAlbum).onPause();
        }

        IntentFactory.setContext(this);

        super.onPause();
    }

    /**
     * Destroys every album and clears IntentFactory's context before teardown, then ends the
     * process, so static state such as AlbumManager, appContext and AdHolder.adTarget starts empty
     * on the next launch.
     */
    @Override
    public void onDestroy() {

        AlbumManager.destroyAll();
        // Make certain that we aren't currently referencing any context.
        IntentFactory.setContext(null);
        super.onDestroy();
        System.exit(0);
    }

    /**
     * Adjusts the switcher and home grid to a new screen size. The panel collapses unless it is
     * expanded, and its cover height is recomputed. The panel height is reset after the next
     * layout, and a current home album reloads its grid for the new column count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null!=currentAlbum&&currentAlbum instanceof NinjaRelativeLayout) {

            NinjaRelativeLayout currentLayout = (NinjaRelativeLayout) currentAlbum;
            currentLayout.getFlag();
        }

        hideKeyboard(omniboxInput);

        if(switcherPanel.getStatus()!= SwitcherPanel.PanelStatus.EXPANDED) switcherPanel.collapse();

        super.onConfigurationChanged(newConfig);

        // For example, a 1920 px window with a 72 px status bar, 324 px album covers and a 144 px
        // omnibox gives 1920 - 72 - 324 - 144 = 1380 px.
        float coverHeight = AlbumUtils.getWindowHeight(this) - AlbumUtils.getStatusBarHeight(this) - albumCoverHeight - omniboxHeight;

        switcherPanel.setCoverHeight(coverHeight);

        switcherPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                switcherPanel.setPanelHeight(switcherPanel.getHeight());

                // The listener removes itself after its first call, so it measures only the layout
                // that follows this change.
                switcherPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

      if (null!=currentAlbum&&currentAlbum instanceof NinjaRelativeLayout) {

            NinjaRelativeLayout currentLayout = (NinjaRelativeLayout) currentAlbum;
            int flag = currentLayout.getFlag();

            if (flag == 258) {
                loadHomeGrid(currentLayout, true);
            }

        }


    }

    /**
     * Links clicked in the download list load in the current tab like any other URL.
     */
    @Override
    public void onLinkClick(String url) {
        loadUrlInCurrentTab(url);
    }

    /**
     * The fab starts hidden and disabled with no pending prompt. A tap while a web tab is current
     * opens the download form for promptUrl with the page title; otherwise it just hides.
     */
    private void initFab() {

          fab= (Fab) findViewById(R.id.fab);
        fab.hide();
        fab.setEnabled(false);
        mediaPromptPending=false;

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appContext=MainActivity.this;
                if(currentAlbum instanceof AlbumWebView) {
                    prepareDownload(promptUrl,((AlbumWebView)currentAlbum).getTitle());
                }
                else{
                    fab.hide(true);
                }
            }
        });



    }

    /**
     * The download adapter is pointed at this activity before the form opens, so the download it
     * starts uses this context.
     */
    void prepareDownload(String url, String title)
    {
        DownloadListAdapter.updateContext(this);

        showDownloadDialog(url,title);

    }
    /**
     * Opens a form to name and confirm a download. The name defaults to the page title, or on
     * facebook or instagram pages to a file name guessed from the media URL. The "PASSWORD" field
     * holds the URL, and "COUNTRY" offers only the Downloads folder. onResult receives the answer
     * under dialogTag.
     */
    void showDownloadDialog(final String url, String title)
    {

        String fileTitle;
        if(((AlbumWebView)currentAlbum).getUrl().contains("facebook")|| ((AlbumWebView)currentAlbum).getUrl().contains("instagram"))  fileTitle=URLUtil.guessFileName(url, null, null);
        else fileTitle=title;
        eltos.simpledialogfragment.form.SimpleFormDialog.build()
                .title(R.string.newdownloads)
                .msg(R.string.please_fill_in_form)
                .fields(new FormElement[]{
                        Input.plain("NAME").required()
                                .hint(R.string.rename)
                                .text(fileTitle).inputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE),
                        Input.plain("PASSWORD").required()
                                .hint(R.string.url)
                                .text(url),
                        Spinner.plain("COUNTRY").placeholder(getString(R.string.automatic)+" to "+Environment.DIRECTORY_DOWNLOADS+" Folder")
                                .items(new String[]{
                                        getString(R.string.automatic)+" to "+Environment.DIRECTORY_DOWNLOADS+" Folder"})
                                .label("Save to")
                })
                .cancelable(false)
                .pos(R.string.Download)
                .neg(R.string.cancel)
                .show(this, dialogTag);

    }
    public void onFormCancelled(String dialogTag, String d){

    }

    /**
     * Only the positive button on the download form starts a download, reading the possibly edited
     * "NAME" and "PASSWORD" (URL) fields. Every other result takes the cancel path and returns
     * false.
     */
    @Override
    public boolean onResult(String tag, int which, Bundle values) {
       if(which == SimpleDialog.OnDialogResultListener.BUTTON_POSITIVE
                && dialogTag.equals(tag)) {

            String name = values.getString("NAME");

            String url = values.getString("PASSWORD");

            downloadVideo(name, url);
            return true;
        } else {
            onFormCancelled("","");
            return false;
        }

    }
   /**
    * Adds the download to the shared adapter, creating it when it is null, with type "mp4" and the
    * current page URL, then switches to the downloads page. Casts currentAlbum, so a web tab must
    * be current.
    */
   public void  downloadVideo(String fileName,String url)
    {

        if(AdHolder.adTarget==null)
        {
            AdHolder.adTarget= new DownloadListAdapter(MainActivity.this, MainActivity.this);
        }

        if(((AlbumWebView)currentAlbum).getTitle()==null) AdHolder.adTarget.addDownload(fileName,url,6,true,"mp4",false,((AlbumWebView)currentAlbum).getUrl(),"",fileName, "","video");
       else    AdHolder.adTarget.addDownload(fileName,url,6,true,"mp4", false,((AlbumWebView)currentAlbum).getUrl(),"", fileName, "","video");
        DownloadListAdapter.updateContext(this);
        viewPager.setCurrentItem(2,true);


    }

    /**
     * Supplies the three pages: 0 HomeFragment reporting to browserController, 1 WebViewFragment
     * hosted by albumListener, 2 ItemListFragment. Each getItem call builds a new fragment, and
     * for position 1 the new one replaces the webViewFragment kept for getHomeContent.
     */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        public static String[] titles = {"Home", "Search", "Downloads"};
        private final Context context;
        private WebViewFragment webViewFragment;
        private int pageCount = titles.length;
        private AlbumPageListener albumListener;
        private BrowserController browserController;

        public MainPagerAdapter(android.support.v4.app.FragmentManager fm, Context context, AlbumPageListener albumListener, BrowserController browserController) {
            super(fm);
            this.context = context;
            this.albumListener = albumListener;
            this.browserController = browserController;
            this.pageCount = titles.length;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            if (position == 1) {
                webViewFragment = new WebViewFragment();
                webViewFragment .setHost(albumListener);
                return webViewFragment;
            } else if ( position == 2) {
                return  ItemListFragment.newInstance("kkk", "ll");
            }

            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setListener(browserController);
            return homeFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position in range of titles; for example, 4 gives titles[1].
            return titles[position % titles.length];
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returns the frame of the most recently built page-1 fragment, or null before getItem(1)
         * has run.
         */
        public FrameLayout getHomeContent() {

           if(webViewFragment!=null) return webViewFragment.getContentLayout();
           return null ;
        }
    }

}
