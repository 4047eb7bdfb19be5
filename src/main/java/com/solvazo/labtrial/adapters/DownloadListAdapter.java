/*
 * Shows download tasks and ads in one RecyclerView list and keeps each download row in step with
 * its task. The constructor opens a DownloadManager, loads the stored video tasks and lets
 * refreshAds add ad entries as the list grows; getItemViewType then picks a row layout from each
 * entry's class. Download events come through downloadCallback, which forwards them to the
 * listeners and then redraws the row whose holder is attached to the task, as found by findHolder.
 * Row buttons play, share, pause, resume or delete a task, and static helpers decide when to show
 * full-screen ads from a counter kept in the "rate_app" preferences.
 */
package com.solvazo.labtrial.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvazo.labtrial.MainActivity;
import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.MyPlayerActivity;
import com.solvazo.labtrial.config.RemoteConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import downloader.asdlibs.DownloadManager;
import downloader.asdlibs.database.FileDownloadTransferModel;
import downloader.asdlibs.database.model.DownloadTask;
import downloader.asdlibs.notification.DownloadNotification;
import downloader.asdlibs.notification.NotificationListener;
import downloader.asdlibs.notification.NotificationRegistry;
import downloader.asdlibs.notification.ProgressNotification;
import downloader.asdlibs.task.listener.DownloadListener;
import downloader.asdlibs.util.file.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also a View.OnClickListener, but its onClick is empty; row clicks go through per-view listeners
 * that bindDownloadView sets on every bind.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Find/replace pairs of a character and a percent-encoded form, e.g. "#" and "%23"; two of the
     * pairs are also kept as named fields.
     */
    private static final EscapePair hashEscape = new EscapePair("#", "%23");
    private static final EscapePair spaceEscape = new EscapePair("+", "%20");
    private static final EscapePair[] escapeRules = {
            spaceEscape, hashEscape, new EscapePair("/", "%2F"),
            new EscapePair("?", "%3F"), new EscapePair("%", "%25"),
            new EscapePair("&", "%26"), new EscapePair("=", "%3D") };
    /**
     * One rewarded video ad shared by every adapter instance; loadRewardAd creates it on first use
     * and showAdWithCallback shows it only once it reports loaded.
     */
    public static RewardedVideoAd rewardAd;
    /**
     * Maps a download's rowId to its index in items, counting ad rows; rebuildIndex replaces the
     * whole map, so entries never outlive a rebuild.
     */
    public HashMap<Integer, Integer> positionByRowId = new HashMap<>();
    public DownloadManager downloadManager;
    /**
     * Index where addInterleavedAd inserts the next loaded native ad; it starts at the top of the
     * list and moves down after each insert.
     */
    public int adInsertPosition = 0;
    /**
     * Folder for cached video thumbnails; each file is named by the decimal hashCode of the task's
     * fileName, so createThumbnail, decodeSampledBitmap and the wallpaper menu all find the same
     * file, and two names with equal hash codes share one.
     */
    String privateDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.private";
    int selectedPosition = -1;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String downloadDirectory = Environment.getExternalStorageDirectory().getPath() + "/download/";
    /**
     * Receives each download event right after externalListener; created in initDownloadManager,
     * which both constructors call.
     */
    NotificationListener notificationFactory;
    private LayoutInflater inflater;
    private Context context;
    private LinkClickListener linkListener;
    /**
     * Mixed row list: DownloadTask entries plus ad entries (native ad objects, ad views or empty
     * frames). The class of each entry decides its row type, so a new entry class needs its own
     * branch in getItemViewType.
     */
    private List<Object> items;
    /**
     * Optional listener given each download event first; every callback checks it for null.
     */
    private DownloadListener externalListener;
    private NotificationRegistry notificationRegistry;
    private int defaultFlag = 1;
    /**
     * Tasks keyed by computeTaskId that attachHolder may bind to a row; onBindViewHolder adds them
     * and several callbacks drop them again, while the task itself keeps its attached holder.
     */
    private SparseArray<DownloadTask> downloadsById = new SparseArray<>();
    /**
     * Each event runs the same path: externalListener, then notificationFactory, then findHolder;
     * when no row currently shows the task the method stops there, otherwise the row is redrawn
     * through its holder. The number handed to the holder differs per event, but bindDownloadView
     * picks its layout from the task's own state.
     */
    private DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onProgress(DownloadTask task, long current, long total) {
            if (externalListener != null) {
                externalListener.onProgress(task, current, total);
            }
            if (notificationFactory != null) {
                notificationFactory.onProgress(task, current, total);
            }
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // No speed is known in this event, so 0 is passed for it.
            holder.updateProgressWithSpeed(task, 1, current, total, 0);
            // Set after the redraw so it overrides the message bindDownloadView has just written.
            holder.messageText.setText(R.string.tasks_manager_demo_status_connected);
        }

        @Override
        public void onProgressChanged(DownloadTask task, int taskId, double progress, long downloadedBytes, int velocityKb) {
            if (externalListener != null) {
                externalListener.onProgressChanged(task, taskId, progress, downloadedBytes, velocityKb);
            }
            if (notificationFactory != null) {
                notificationFactory.onProgressChanged(task, taskId, progress, downloadedBytes, velocityKb);
            }
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // a stopped task keeps its last shown progress
            if (task.state != 3) {
                // downloadedBytes is bytes so far and task.totalSize the total; velocityKb ends up in the
                // "Kb/s" text.
                holder.updateProgressWithSpeed(task, 2, downloadedBytes, task.totalSize, velocityKb);
            }
        }

        @Override
        public void onError(DownloadTask task, Exception error) {
            if (externalListener != null) {
                externalListener.onError(task, error);
            }
            if (notificationFactory != null) {
                notificationFactory.onError(task, error);
            }
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.updateProgress(task, 6, task.percent*task.totalSize, task.totalSize);
            // Drops the map entry only; the task keeps its attached holder, and the next bind of
            // the row tracks it again.
            untrackDownload(task.computeTaskId());
        }

        @Override
        public void onStarted(DownloadTask task, long current, long total) {
            if (externalListener != null) {
                externalListener.onStarted(task, current, total);
            }
            if (notificationFactory != null) {
                notificationFactory.onStarted(task, current, total);
            }

            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.updateProgress(task, 3, current, total);
            // Written after the redraw, like the connected message in onProgress, so it is the
            // text that stays.
            holder.messageText.setText(R.string.tasks_manager_demo_status_started);
            untrackDownload(task.computeTaskId());
        }

        @Override
        public void onRetrying(DownloadTask task, long current, long total) {
            if (externalListener != null) {
                externalListener.onRetrying(task, current, total);
            }
            if (notificationFactory != null) {
                notificationFactory.onRetrying(task, current, total);
            }
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // refresh does extra work only for state 5, so this is a plain redraw.
            holder.refresh(task, 4);

            untrackDownload(task.computeTaskId());
        }

        @Override
        public void onAdded(DownloadTask task) {
            if (externalListener != null) {
                externalListener.onAdded(task);
            }
            if (notificationFactory != null) {
                notificationFactory.onAdded(task);
            }
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.updateState(task, 4);
            untrackDownload(task.computeTaskId());
        }

        @Override
        public void onPaused(DownloadTask task) {
            if (externalListener != null) {
                externalListener.onPaused(task);
            }
            if (notificationFactory != null) {
                notificationFactory.onPaused(task);
            }
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.updateState(task, 4);

            untrackDownload(task.computeTaskId());
        }

        @Override
        public void onCompleted(DownloadTask task) {
            if (externalListener != null) {
                externalListener.onCompleted(task);
            }
            if (notificationFactory != null) {
                notificationFactory.onCompleted(task);
            }
            // Rescan the file, whether or not a row shows it
            final File file = new File(task.savePath + "/" + task.fileName);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            DownloadListAdapter.VideoViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // Reached only when a row shows the task, so a completion with no visible row never
            // advances the ad counter.
            showInterstitialIfDue(context);
            // refresh with 5 regenerates the thumbnail, marks the task finished and reads its
            // duration before redrawing.
            holder.refresh(task, 5);

            untrackDownload(task.computeTaskId());
        }
    };
    private SparseArray<VideoViewHolder> holdersById = new SparseArray<>();
    private static InterstitialAd interstitialAd;
    /**
     * Overwritten with the navigation ad id each time refreshAds runs.
     */
    private static String adUnitId = "ca-app-pub-/";
    /**
     * Reads the shared counter "countadss" (1 when unset), lets RemoteConfig decide from it
     * whether to show an interstitial, and always stores counter + 1, shown or not, e.g. a stored
     * 4 is checked and becomes 5. The ad appears from onAdLoaded, so the method returns before
     * anything is on screen; commit writes the counter synchronously.
     */
    public static void showInterstitialIfDue(Context c) {
        android.content.SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long count = prefs.getLong("countadss", 1);
        if (RemoteConfig.getInstance(c).shouldShowV2Ad(count)) {
            interstitialAd = new InterstitialAd(c);
            interstitialAd.setAdUnitId(RemoteConfig.getInstance(c).getFullAdId());
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });
        }
        editor.putLong("countadss", count + 1).commit();
    }
    /**
     * Creates the shared rewarded ad on first call, registers a listener whose callbacks all do
     * nothing, and starts an asynchronous load with the video ad id from RemoteConfig; the ad is
     * not ready when this returns.
     */
    public static void loadRewardAd(Context context){
        if(rewardAd==null)
            rewardAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        rewardAd.loadAd(RemoteConfig.getInstance(context).getAdVideoId(),new AdRequest.Builder().build());
    }
    /**
     * Tries a rewarded video first, then an interstitial, using the same "countadss" counter as
     * showInterstitialIfDue. callback.onLoaded runs when the interstitial closes or fails to load,
     * or at once when no interstitial is due; it does not run when the rewarded video is shown.
     * Example: count 7, video due and already loaded: the video shows, 8 is stored and the method
     * returns.
     */
    public static void showAdWithCallback(Context c, final LoadCallback callback) {
        android.content.SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long count = prefs.getLong("countadss", 1);
        if(RemoteConfig.getInstance(c).shouldShowVideoAd(count)){
            // A not-yet-loaded ad only starts loading here; since loading is asynchronous the
            // check below normally fails on that same call, and the interstitial branch is then
            // tried with the same count.
            if(rewardAd==null||!rewardAd.isLoaded())loadRewardAd(c);
            if(rewardAd!=null&&rewardAd.isLoaded()){
                rewardAd.show();
                // apply writes the counter in the background, unlike the commit at the end of the
                // method.
                editor.putLong("countadss", count + 1).apply();
                return;
            }
        }
        if (RemoteConfig.getInstance(c).shouldShowV2Ad(count)) {
            interstitialAd = new InterstitialAd(c);
            interstitialAd.setAdUnitId(RemoteConfig.getInstance(c).getFullAdId());
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    callback.onLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    callback.onLoaded();
                }
            });
        } else callback.onLoaded();
        // Stored whether or not an ad was requested; the rewarded path returned earlier after
        // storing its own increment.
        editor.putLong("countadss", count + 1).commit();
    }
    /**
     * Requests an interstitial with no RemoteConfig check and shows it once loaded. It counts
     * under "countads", a key apart from the "countadss" counter the other helpers read, and the
     * value read here is used only to store the next one.
     */
    public static void showInterstitialAlways(Context c) {
        android.content.SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long count = prefs.getLong("countads", 1);
            interstitialAd = new InterstitialAd(c);
            interstitialAd.setAdUnitId(RemoteConfig.getInstance(c).getFullAdId());
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });
        editor.putLong("countads", count + 1).commit();
    }

    /**
     * Same flow as showInterstitialIfDue, but RemoteConfig.shouldShowNavAd decides; both read and
     * advance the same "countadss" counter.
     */
    public static void showInterstitialIfEligible(Context c) {
        android.content.SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long count = prefs.getLong("countadss", 1);
        if (RemoteConfig.getInstance(c).shouldShowNavAd(count)) {
            interstitialAd = new InterstitialAd(c);
            interstitialAd.setAdUnitId(RemoteConfig.getInstance(c).getFullAdId());
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });
        }
        editor.putLong("countadss", count + 1).commit();
    }
    /**
     * context and inflater must be set before initDownloadManager and setItems, because the
     * DownloadManager, the RemoteConfig lookups and the ad inflation in refreshAds all use them.
     * setItems assigns items itself, so the empty list made first is replaced at once;
     * rebuildIndex runs last so its positions count the ad rows setItems inserted.
     */
    public DownloadListAdapter(Context context, LinkClickListener listener) {
        this.context = context;
        this.linkListener = listener;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        initDownloadManager();
        items = setItems(downloadManager.database.findByType("video"));
        rebuildIndex(items);
    }

    /**
     * Immutable pair of a text to find and its replacement.
     */
    private static class EscapePair {
        public final String find;
        public final String replace;

        public EscapePair(String find, String replace) {
            this.find = find;
            this.replace = replace;
        }
    }

    /**
     * Builds the same list as the other constructor but ignores object and leaves linkListener
     * null, so the website menu entry does nothing until setLinkListener is called.
     */
    public DownloadListAdapter(Context context, Object object) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        initDownloadManager();
        items = setItems(downloadManager.database.findByType("video"));
        rebuildIndex(items);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds the holder for a type from getItemViewType. The default label sits first but still
     * matches only types no case names, such as -1 for an unknown entry, which get the banner
     * container. Types 7007 and 7047 inflate the same layout, since onBindViewHolder treats both
     * rows as a FrameLayout and fills them itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            default:
                return new BannerAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false));
            case 20:
                return new ContentAdHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_content, parent, false));
            case 10:
                return new AppInstallAdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_app_install, parent, false));
            case 7007:
                return new BasicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false));
            case 7047:
                return new BasicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false));
            case 100: // banner Ad
                return new BannerAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false));
            case 0: // video
                return new VideoViewHolder(inflater.inflate(R.layout.holderrecycle, parent, false));
        }       }// end onCreateViewHolder

    /**
     * Maps each task's rowId to its index in list, skipping ad entries, e.g. [ad, task rowId 9,
     * task rowId 4] gives {9=1, 4=2}. A duplicate rowId keeps the later index. It has to run again
     * whenever items gains or loses entries, or the stored indexes go stale.
     */
    @SuppressLint("UseSparseArrays")
    private void rebuildIndex(List<Object> list) {
        // get rid of the earlier mapping
        positionByRowId = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {

            if (isDownloadInList(list, i)) {
                positionByRowId.put((((DownloadTask) list.get(i)).rowId),i);

            }
        }
    }
    private Boolean isDownloadAt(int position) {

        return items.get(position) instanceof DownloadTask;
    }
    Boolean isDownloadInList(List<Object> list, int position) {
        return list.get(position) instanceof DownloadTask;
    }

    /**
     * The map is rebuilt from items straight after, so its final content depends only on items;
     * callers remove the task from items first, as the delete dialogs do.
     */
    void forgetDownload(long rowId) {
        positionByRowId.remove(positionByRowId.get((int) rowId));
        rebuildIndex(items);
    }
    /**
     * Fills a new items list from tasks, calling refreshAds before the first task and after each
     * one; each ad helper adds only when the list size is a multiple of RemoteConfig's itemsPerAd,
     * which must not be zero. Example with itemsPerAd 3 and banner ads: ad, t1, t2, ad, t3, t4,
     * ad. Type 4 ads arrive later from their loader instead.
     */
    List<Object> setItems(List<DownloadTask> tasks) {


        items = new ArrayList<>();
        refreshAds();
        for (int i = 0; i < tasks.size(); i++) {
            items.add(tasks.get(i));
            refreshAds();
        }
        return items;
    }
    /**
     * The id is the position, so an entry's id changes whenever a row is inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    public int itemCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Binds by row type; ad rows reuse the entries held in items, and download rows also register
     * the task and attach the holder so later download events can find this row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 7007:
                // The entry is the ad view itself; the request is sent only while the row's frame
                // is empty, so a recycled row that already holds an ad keeps it.
                UnifiedNativeAdView unifiedAdView = (UnifiedNativeAdView) getItem(position);
                FrameLayout frameLayout = (FrameLayout) holder.itemView;
                if(frameLayout.getChildCount()<1)
                loadUnifiedAd(frameLayout,unifiedAdView);
                break;
            case 7047:
                frameLayout = (FrameLayout) holder.itemView;
                if(frameLayout.getChildCount()<1)
                loadFrameAd(frameLayout);
                break;
            case 100:
                BannerAdViewHolder bannerHolder = (BannerAdViewHolder) holder;
                // A view can have only one parent, so the banner is detached from any earlier row
                // before it is added here; addView would throw otherwise.
                AdView adView = (AdView) getItem(position);

                // The AdViewHolder recycles the banner ad in it's container.
                ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
                // Emptied first so a recycled container never holds two banners.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the banner ad to the ad view.
                adCardView.addView(adView);
                break;
            case 10:
                bindInstallAd((NativeAppInstallAd) getItem(position), (NativeAppInstallAdView) holder.itemView);
                break;
            case 20:
                bindContentAd((NativeContentAd) getItem(position), (NativeContentAdView) holder.itemView);
                break;
            case 0:
                // Download item
               DownloadTask downloadTask = (DownloadTask) getItem(position);
                VideoViewHolder videoHolder = (VideoViewHolder) holder;

                // Order matters: the task must be in downloadsById before attachHolder looks it
                // up, and setPositions gives the holder the id that findHolder compares. With
                // force false a task already attached to another holder keeps that holder.
                trackDownload(downloadTask);
                videoHolder.setPositions(downloadTask.computeTaskId(), position);
                attachHolder(videoHolder.downloadId,videoHolder,false);
                if (downloadTask != null) {
                    // Byte counts and speed are zero on a plain bind; live figures arrive only
                    // through downloadCallback.
                    int statusOfDown = getDownloadStatus(downloadTask.computeTaskId());
                    bindDownloadView(downloadTask, statusOfDown, videoHolder, 0L, 0L, 0);
                }
                break;
        } // end switch
    }

    public  class BannerAdViewHolder extends RecyclerView.ViewHolder {

        BannerAdViewHolder(View v) {
            super(v);
        }
    } // end BannerViewHolder

    @Override
    public int getItemCount() {
        return itemCount();
    }

    /**
     * Checks run in order and the first match wins; the UnifiedNativeAdView test must stay ahead
     * of the FrameLayout test because that view is itself a FrameLayout. Any other entry gives -1,
     * which onCreateViewHolder maps to the banner container.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = -1;
        if (isDownloadAt(position) ) {itemViewType = 0;
            return itemViewType;
        } else if (items.get(position) instanceof NativeAppInstallAd) {
            itemViewType = 10;
        } else if (items.get(position) instanceof NativeContentAd) {
            itemViewType = 20;
        } else if (items.get(position) instanceof UnifiedNativeAdView) {
            itemViewType = 7007;
        } else if (items.get(position) instanceof FrameLayout) {
            itemViewType = 7047;
        }else if (items.get(position) instanceof AdView) {
            itemViewType = 100;
        }
        return itemViewType;    }
    /**
     * Populates an {@link NativeAppInstallAdView} object with data from a given
     * app install ad.
     *
     * @param nativeAppInstallAd the object containing the ad's assets.
     * @param adView             the view to be populated.
     */
    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                 NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Some assets are optional: may be null.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE keeps the asset's space in the layout, so install-ad rows keep one height
            // whether or not the asset exists.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating((float)nativeAppInstallAd.getStarRating().doubleValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Links the ad to the filled view so the SDK handles clicks and impressions on it.
        adView.setNativeAd(nativeAppInstallAd);

    }//end install
    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * content ad.
     *
     * @param nativeContentAd the object containing the ad's assets.
     * @param adView          the view to be populated.
     */
    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction().toString());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Only the first image is shown; with an empty list the image view keeps whatever it
        // showed before, which on a recycled row is an earlier ad's image.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);

    }
    public void setLinkListener(LinkClickListener listener) {

        this.linkListener = listener;
    }
    /**
     * Decodes the file at full size and sets it as wallpaper; unlike setWallpaper it shows no
     * confirmation toast, and an IOException is only printed.
     */
    public static void setWallpaperFromFile(Context context, File fn) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try { wallpaperManager.setBitmap(BitmapFactory.decodeFile(fn.getAbsolutePath()));
        } catch (IOException e) {
        e.printStackTrace();
        }
    }
    /**
     * The toast appears only after setBitmap returns without an IOException.
     */
    public static void setWallpaper(Context context, Bitmap thumbnail) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try { wallpaperManager.setBitmap(thumbnail);
          Toast.makeText(context,context.getString(R.string.setwallpaper),Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Offers four actions with ids 1 to 4: set wallpaper, open the site, delete, share. Only ids 1
     * and 2 return true from the click handler. The listener is attached after show, which is
     * still before any tap can arrive.
     */
    void showPopupMenu(final ImageView imageView, final DownloadTask task) {

        PopupMenu popup = new PopupMenu(MainActivity.appContext, imageView);

        popup.getMenu().add(0, 1, 1,R.string.Set_Image_as_Wallpaper);
        popup.getMenu().add(0, 2, 2,R.string.Go_To_website);
        popup.getMenu().add(0, 3, 3,R.string.deletevideo);
        popup.getMenu().add(0, 4, 4,R.string.Sharevideo);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        // facebook items use the local thumbnail, others load the remote image
                        if (task.siteUrl.contains("facebook.com")) {
                            // A facebook task sets a wallpaper only once finished (state 5): the
                            // task's thumbnail if present, else the cached frame in
                            // privateDirectory. The ad check that follows runs either way.
                            if(task.state==5) {
                                if (task.thumbnail == null) {
                                    File f = new File(privateDirectory, (task.fileName.hashCode()) + "");
                                    setWallpaperFromFile(context, f);
                                } else setWallpaper(context, task.thumbnail);
                            }showInterstitialIfDue(context);
                        } else
                            Glide.with(context).asBitmap().load(task.urlImage).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // Runs once Glide has the bitmap; a failed image load never
                                // reaches it, so neither the wallpaper nor the ad check happens
                                // then.
                                setWallpaper(context, bitmap);
                                    showInterstitialIfDue(context);

                                }
                        });

                        return true; //end task of case 1
                    case 2:
                        if (linkListener != null) {
                            linkListener.onLinkClick(task.siteUrl);
                        }
                        return true;
                    case 4:
                        // Share and the ad check use MainActivity.appContext here, not the
                        // adapter's context.
                        task.shareFile(MainActivity.appContext);
                        showInterstitialIfDue(MainActivity.appContext);
                        break;
                    case 3:
                        // MainActivity.appContext is cast to Activity, so it must hold an Activity
                        // whenever it is non-null; when it is null the delete dialog is not shown
                        // at all.
                        if (MainActivity.appContext != null && ((Activity) MainActivity.appContext).isFinishing()) {
                            context = MainActivity.appContext;
                        }if (MainActivity.appContext != null) {
                        ((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.appContext, R.style.MyAlertDialogTitle))
                                        .setMessage(R.string.delete)
                                        .setPositiveButton(R.string.yesfrom, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Positive button: delete the task record, remove it
                                                // from items, rebuild the index, redraw on the UI
                                                // thread. The negative button does the same and also
                                                // deletes the saved file through DownloadUtils.
                                                downloadManager.delete(task.computeTaskId(), true);
                                                items.remove(task);
                                                forgetDownload(task.rowId);
                                                ((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DownloadListAdapter.this.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        })
                                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .setNegativeButton(R.string.nofrom, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                downloadManager.delete(task.computeTaskId(), true);
                                                items.remove(task);
                                                forgetDownload(task.rowId);
                                                notifyDataSetChanged();
                                                DownloadUtils.deleteFile(task.savePath, task.fileName);
                                            }
                                        })
                                        .show();
                            }
                        });
                    }break;
                }
                return false;
            }
        });
    }
    /**
     * Wires the row's buttons and then draws it. Each listener reads its task or holder back from
     * the view tag at click time, so a recycled row acts on the task bound last. The layout
     * follows inf.state; the byte counts and speed passed in only feed the texts of states -1, 1
     * and 2.
     */
    @SuppressLint("SetTextI18n")
    private void bindDownloadView(DownloadTask inf, int state,
                                  final DownloadListAdapter.VideoViewHolder holder, long currentBytes, long totalBytes, int velocityKb) {
        holder.shareButton.setTag(inf);
        // The adapter-wide context follows the last bound row; later startActivity calls and the
        // ad helpers use it.
        context = holder.shareButton.getContext();
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DownloadTask inf = (DownloadTask) v.getTag();
                 inf.shareFile(v.getContext());
                // Every share advances the ad counter, whether or not an ad is shown.
                showInterstitialIfDue(v.getContext());
            }
        });
        holder.secondShareButton.setTag(inf);
        holder.secondShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DownloadTask inf = (DownloadTask) v.getTag();
                // The tagged view is the second share icon, which also anchors the popup.
                showPopupMenu((ImageView) v, inf);

            }
        });
        holder.removeButton.setTag(inf);
        holder.cardView.setTag(inf);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DownloadTask inf = (DownloadTask)view.getTag();
                // Only a finished task (state 5) reacts to a card tap.
                if (inf.state ==5){
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                Uri uri = Uri.parse(inf.savePath);
                intent.setDataAndType(uri, "*/*");
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("save_address1",inf.savePath);
                i.putExtra("name",inf.fileName);
                     final File file = new File(inf.savePath, inf.fileName);
                     // Play Video
                     showAdWithCallback(context, new LoadCallback() {
                         @Override
                         public void onLoaded() {
                         }
                     });
                     // playVideo runs right after the ad request rather than from the empty
                     // callback, so the player opens without waiting for the ad to close.
                     playVideo(file,inf);
                 }}
            });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DownloadTask inf = (DownloadTask)v.getTag();
                // Same Activity cast rule as the popup menu: a null MainActivity.appContext means
                // no dialog and no delete.
                if (MainActivity.appContext != null && ((Activity) MainActivity.appContext).isFinishing()) {
                    context = MainActivity.appContext;
                }
                if (MainActivity.appContext != null) {
                ((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.appContext, R.style.MyAlertDialogTitle))
                                .setMessage(R.string.delete)
                                .setPositiveButton(R.string.yesfrom, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        downloadManager.delete(inf.computeTaskId(), true);

                                        items.remove(inf);
                                        forgetDownload(inf.rowId);
                                        ((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DownloadListAdapter.this.notifyDataSetChanged();
                                            }
                                        });
                                         }
                                })
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setNegativeButton(R.string.nofrom, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Negative button: the same removal as the positive one,
                                        // plus deleting the saved file.
                                        downloadManager.delete(inf.computeTaskId(), true);
                                        items.remove(inf);
                                        forgetDownload(inf.rowId);
                                        notifyDataSetChanged();
                                        DownloadUtils.deleteFile(inf.savePath, inf.fileName);
                                }
                                 })
                                .show();
                    }
                });
            }}
        });
        // The holder, not the task, is the tag, so a click looks the task up fresh in the database
        // by the holder's current downloadId.
        holder.playButton.setTag(holder);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VideoViewHolder vh = (VideoViewHolder) v.getTag();
                DownloadTask inf = downloadManager.database.getTask((vh.downloadId));
                // Filled from the clicked view when unset, since the dialogs below cast it to
                // Activity.
                if (MainActivity.appContext==null){
                    MainActivity.appContext=v.getContext();
                }
                if (inf.state ==3
                        || inf.state ==5) {
                    // finished or stopped
                    if (inf.state ==3) {

                        // A paused task is stopped and then resumed; the task resume hands back is
                        // tracked and force-attached to this holder so downloadCallback events for
                        // that object reach this row.
                        downloadManager.stop(inf.computeTaskId());

                        // get new Task
                        try {
                            DownloadTask task = downloadManager.resume(vh.downloadId, downloadCallback);
                            trackDownload(task);
                            attachHolder(vh.downloadId, vh, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (inf.state == 5){
                        final File file = new File(inf.savePath, inf.fileName);
                        Intent intent =   new Intent(Intent.ACTION_VIEW);
                        Uri videoUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            videoUri = FileProvider.getUriForFile(context, context.getApplicationContext()
                                            .getPackageName() + ".my.package.name.provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else   videoUri = Uri.fromFile(file);
                        intent.setDataAndType(videoUri, "video/mp4");
                        // NEW_TASK lets context start the viewer even when it is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        showInterstitialIfDue(context);
                        context.startActivity(intent);
                    }}
                else {
                    // Any other state counts as running: the user must confirm before
                    // downloadManager.stop is called.
                    Context appContext = MainActivity.appContext;
                    if (appContext != null) {
                        ((Activity) appContext).runOnUiThread(new Runnable() {
                            @Override
                            @SuppressLint("RestrictedApi")
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.appContext, R.style.MyAlertDialogTitle));
                                // Both branches build the same confirmation; the second first
                                // points context at MainActivity.appContext.
                                if (!((Activity) MainActivity.appContext).isFinishing()) {
                                    builder
                                            .setMessage(context.getResources().getString(R.string.pause))
                                            .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    downloadManager.stop(inf.computeTaskId());
                                                    showInterstitialIfDue(MainActivity.appContext);
                                                }
                                            })
                                            .setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .show();
                                }
                                else  {
                                    context = MainActivity.appContext;
                                    new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.appContext, R.style.MyAlertDialogTitle))
                                            .setMessage(context.getResources().getString(R.string.pause))
                                            .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    downloadManager.stop(inf.computeTaskId());
                                                    showInterstitialIfDue(context);
                                                }
                                            })
                                            .setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .show();

                                }
                            }
                        });
                    }
                }
            }
        });

        // finished "MP4_" files keep the passed task, others are reloaded from the database
        if (!inf.fileName.startsWith("MP4_") || inf.state != 5) {
            // Reloads by computeTaskId so the texts reflect the stored record rather than the
            // object passed in.
            inf = downloadManager.database.getTask((inf.computeTaskId()));
        }
        switch (inf.state) {
            case -1:
                holder.titleText.setText(inf.title);
                holder.messageText.setText(R.string.Get_Information_File);
                holder.progressBar.setIndeterminate(true);
                holder.sizeText.setText(Formatter.formatFileSize(context, totalBytes));
                holder.speedText.setText("0");
                holder.durationText.setText("");
                holder.playButton.setImageResource(R.drawable.ic_pause);
                holder.percentText.setText(String.valueOf(inf.percent) + "%");
                break;
            case 1:
                holder.playButton.setImageResource(R.drawable.ic_pause);
                holder.titleText.setText(inf.title);
                holder.messageText.setText(R.string.Download_Ready);
                holder.durationText.setText("");
                holder.sizeText.setText(Formatter.formatFileSize(context, totalBytes));
                holder.speedText.setText(velocityKb + "");
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(inf.percent);
                holder.percentText.setText(String.valueOf(inf.percent) + "%");
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only the second scale type takes effect, so the image is drawn with CENTER_CROP.
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the remote image is decoded at
                // its full size.
                Glide.with(holder.thumbnail).load(inf.urlImage)
                        .apply(new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE)).into(holder.thumbnail);
                 break;
            case 2:
                holder.playButton.setImageResource(R.drawable.ic_pause);
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(holder.thumbnail).load(inf.urlImage)
                        .apply(new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE)).into(holder.thumbnail);
                holder.titleText.setText(inf.title);
                holder.sizeText.setText(Formatter.formatFileSize(context, currentBytes));
                holder.speedText.setText(velocityKb+"");
                // Percent from the passed byte counts, e.g. 3,000,000 of 12,000,000 gives 25. With
                // totalBytes 0 the float division gives NaN for 0 bytes, cast to 0, or infinity
                // otherwise, cast to Integer.MAX_VALUE.
                int p = (int) ((currentBytes / (float) totalBytes) * 100);
                String message = "Donwloading " + p + " % , Speed "+velocityKb+" Kb/s" ;
                message = message+ " \n"+ inf.desc;
                holder.messageText.setText(message );
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(p);
                holder.percentText.setText(String.valueOf(p) + "%");
                holder.progressBar.setVisibility(View.VISIBLE);
                break;

            case 3: // paused
                holder.playButton.setImageResource(R.drawable.ic_play);
                // Paused rows show the size already on disk as the download manager reports it,
                // not the passed byte counts.
                holder.sizeText.setText(Formatter.formatFileSize(context, downloadManager.getDownloadedSize(inf.computeTaskId())));
                holder.titleText.setText(inf.title);
                holder.durationText.setText("");
                holder.messageText.setText("Download Paused... \n"+inf.desc);

                holder.progressBar.setMax(100);
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);

                holder.messageText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setIndeterminate(true);
                holder.progressBar.setProgress(inf.percent);
                holder.percentText.setText(String.valueOf(inf.percent));
                break;

            case 4:
                holder.playButton.setImageResource(R.drawable.ic_pause);
                holder.titleText.setText(inf.title);
                holder.messageText.setText("Download Finished... \n"+inf.desc);

                holder.progressBar.setIndeterminate(true);
                holder.progressBar.setProgress(inf.percent);
                holder.percentText.setText( "100 %");
                break;
            case 5:
                holder.playButton.setImageResource(R.drawable.ic_open);
                holder.sizeText.setText(Formatter.formatFileSize(context, inf.totalSize));
                holder.speedText.setText(inf.getSpeed() + "");
                holder.titleText.setText(inf.title);
                holder.messageText.setText(inf.desc + " \n"+ "saved to "+ inf.savePath);

                holder.progressBar.setMax(100);
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress(inf.percent);

                holder.percentText.setText("100%");
                holder.thumbnail.setBackgroundColor( Color.BLACK);

                // Thumbnail lookup order: the cached file in privateDirectory, then a frame cut
                // from the video (which also refills the cache), then the remote image through
                // Glide. A found bitmap is stored on inf.thumbnail.
                if (inf.thumbnail == null) {
                    inf.thumbnail = decodeSampledBitmap(new File(privateDirectory, (inf.fileName.hashCode()) + ""));
                }
                if (inf.thumbnail == null) {
                    inf.thumbnail = createThumbnail(inf);
                }
                if (inf.thumbnail != null) {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.thumbnail.setImageBitmap(inf.thumbnail);
                } else {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(holder.thumbnail).load(inf.urlImage)
                            .apply(new RequestOptions().fitCenter().format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE)).into(holder.thumbnail);

                }

                // the extension field holds the formatted duration once it is known
                if (inf.extension.equals("")) {
                    // The first bind after completion fills extension but leaves the duration text
                    // as it was; the value shows on the next bind.
                    inf.extension = extractVideoDuration(inf);
                } else {
                    // A value of "mp4" hides the duration view; a duration shows it again.
                    holder.durationText.setVisibility(inf.extension.equals("mp4") ? View.GONE : View.VISIBLE);
                    holder.durationText.setText(inf.extension);

                }
                break;
            default:
                break;
        }


    }
    public int getDownloadStatus(int downloadId) {
        return downloadManager.getStatus(downloadId);
    }

    /**
     * Points the shared adapter at the context and redraws it. The rows keep their task objects,
     * which the running downloads report through.
     */
    public static void refresh(Context context) {
        DownloadListAdapter adapter = com.solvazo.labtrial.dialogs.AdHolder.adTarget;
        // Nothing happens until some adapter is stored in AdHolder.adTarget.
        if (adapter == null)
            return;
        updateContext(context);
        adapter.notifyDataSetChanged();
    }

    /**
     * Points the shared adapter at a new context, e.g. a new MainActivity.
     */
    public static void updateContext(Context context) {
        DownloadListAdapter adapter = com.solvazo.labtrial.dialogs.AdHolder.adTarget;
        if (adapter == null)
            return;
        adapter.context = context;
        adapter.inflater = LayoutInflater.from(context);
    }

    /**
     * Decodes the cached thumbnail in two passes: bounds only, then pixels with a power-of-two
     * sample size that keeps both sides at 230 or more when possible. Example: 1000x800 halves
     * once to 500x400 (250x200 would fall below 230), so inSampleSize is 2. A missing file returns
     * null quietly, which lets the caller fall back to createThumbnail.
     */
    private Bitmap decodeSampledBitmap(File file) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();

            // Calculate inSampleSize
            final float REQ_SIZE = 230;
            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            int scale = 1;
            // A file that is not an image leaves outWidth at -1, so the loop stops at once with
            // scale 1 and the second decode returns null.
            while (true) {
                if (width_tmp / 2 < REQ_SIZE || height_tmp / 2 < REQ_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            fileInputStream = new FileInputStream(file);
            Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(fileInputStream, null, sampleOptions);
            fileInputStream.close();
            return sampledSrcBitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates and configures the DownloadManager from the current context, then the notification
     * listener that turns each task into a ProgressNotification opening MainActivity. Both
     * constructors call this before reading tasks from downloadManager.database.
     */
    public void initDownloadManager() {
        downloadManager = new DownloadManager(context);
        downloadManager.init();
        downloadManager.configure("downloadManager/.chuncks", Environment.DIRECTORY_DOWNLOADS + "/", 5 + 7);

        notificationRegistry = new NotificationRegistry<>();
        // Notification Factory
        notificationFactory = new NotificationListener(context, notificationRegistry) {
            @Override
            public DownloadNotification buildNotification(DownloadTask downloadTask) {

                // Tapping the notification starts MainActivity as a new task with the download's
                // FileDownloadTransferModel attached.
                Intent intent = new Intent(context, MainActivity.class);
                FileDownloadTransferModel model = new FileDownloadTransferModel(downloadTask);
                intent.putExtra("Definition", model);
                intent.setAction("Definition");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setAction replaces the earlier "Definition" action, so the intent carries action
                // "from"; the transfer model stays under the "Definition" extra.
                intent.setAction("from");
                return new ProgressNotification(context, downloadTask.computeTaskId(), downloadTask.title, downloadTask.desc, R.drawable.notification_template_icon_bg, intent);
            }
        };
    }
    /**
     * Names the file with buildFileName(fileName, extension, url), so url is the fallback for a
     * null fileName, registers the task with downloadCallback, appends it to items and lets
     * refreshAds add an ad after it. A start failure is only printed and the task stays listed.
     */
    public void addDownload(String fileName, String url, int position, boolean f, String extension,boolean rateClicked,String siteUrl, String urlImage, String title,String desc, final String type) {

        final DownloadTask task = downloadManager.addTask(buildFileName(fileName, extension, url), url, false, true, extension, downloadCallback , siteUrl, urlImage, title,desc,type);
        items.add(task);
        refreshAds();
        try {
            downloadManager.start(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The redraw is posted only when MainActivity.appContext is set, and that context is cast
        // to Activity for runOnUiThread.
        if (MainActivity.appContext != null) {
            ((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadListAdapter.this.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Milliseconds to "MM:SS", or "HH:MM:SS" from one hour up. Examples: 125,000 ms gives "02:05";
     * 3,725,000 ms gives 3725 s, 1 hour, so "01:02:05". Leftover milliseconds are dropped by the
     * first division, e.g. 1,999 ms gives "00:01".
     */
    public String formatDuration(long duration) {
        duration /= 1000;
        long hours = duration / 3600;
        if (hours > 0)
        {
            return String.format("%02d:%02d:%02d", (long) Math.ceil(hours), (long) Math.ceil((duration % 3600) / 60), duration % 60);
        } else {
            return String.format("%02d:%02d", (long) Math.ceil(duration / 60), duration % 60);
        }
    }

    /**
     * Reads the video's duration from the saved file, formats it into task.extension and saves the
     * task to the database. Any failure, such as a missing file or no duration metadata, is
     * swallowed and extension is returned unchanged; release runs in every case.
     */
    String extractVideoDuration(DownloadTask task) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(task.savePath + "/" + task.fileName);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millis = Integer.parseInt(time);
            task.extension = formatDuration(millis);
            downloadManager.database.update(task);
        } catch (Exception ex) {
        } finally {
            try { retriever.release(); } catch (IOException e) { }
        }
        return task.extension;
    }
    /**
     * Cuts a frame from the saved video and caches it in privateDirectory under the fileName hash,
     * where decodeSampledBitmap looks first. When no frame can be made the file is still created,
     * empty, so the next lookup fails to decode and this runs again.
     */
    Bitmap createThumbnail(DownloadTask task) {
        final Bitmap thumbnail;
        File sourceFile = new File(task.savePath + "/" + task.fileName);
        thumbnail = ThumbnailUtils.createVideoThumbnail(sourceFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // Writing image to local file system so that it can be later used for Notification
        File directory = new File(privateDirectory);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File destination = new File(directory, (task.fileName.hashCode()) + "");

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(destination);
        } catch (FileNotFoundException e) {
            // Unwritable: the frame is shown but not cached.
            e.printStackTrace();
            return thumbnail;
        }
        // PNG is lossless, so the quality value 85 is ignored.
        if (thumbnail != null)
            thumbnail.compress(Bitmap.CompressFormat.PNG, 85, os);

        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return thumbnail;

    }

    /**
     * A holder stays the task's attachment after its row is recycled, so it counts only while its
     * downloadId still equals the task's id; otherwise events skip the view.
     */
    private VideoViewHolder findHolder(DownloadTask task) {
        VideoViewHolder holder = (VideoViewHolder) task.getAttachment();
        if (holder == null || holder.downloadId != task.computeTaskId()) {
            return null;
        }
        return holder;
    }

    public void trackDownload(DownloadTask task) {
        downloadsById.put(task.computeTaskId(), task);
    }

    public void untrackDownload(int downloadId) {
        downloadsById.remove(downloadId);
    }

    /**
     * Attaches holder to the tracked task with that id; an untracked id does nothing. Without
     * force the first attached holder stays, which is why a resumed task passes true.
     */
    public void attachHolder(int downloadId, DownloadListAdapter.VideoViewHolder holder, boolean force) {
        DownloadTask task = downloadsById.get(downloadId);
        if (task == null) {
            return;
        }
        if (force || task.getAttachment() == null) {
            task.setAttachment(holder);
        }
    }
    public interface LinkClickListener {

        void onLinkClick(String link);
    }

    /**
     * Opens the in-app player with the folder and the file name as separate extras.
     */
    private void playVideo(final File file, DownloadTask task) {

        Intent i = new Intent(context, MyPlayerActivity.class);
        i.putExtra("save_address1",task.savePath);
        i.putExtra("name",task.fileName);
        context.startActivity(i);

    }

    /**
     * Row views for one download plus the id and position set at each bind; each of its update
     * methods redraws through bindDownloadView.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder  {
        private CardView cardView;
        private ImageView thumbnail;
        private TextView durationText;
        private TextView titleText;
        private TextView speedText;
        private TextView sizeText;
        private TextView percentText;
        private TextView messageText;
        private ProgressBar progressBar;
        private ImageView playButton;
        private ImageView shareButton;
        private ImageView removeButton;
        public ImageView secondShareButton;
        /**
         * Compared by findHolder and read by the play button, so setPositions must set it before
         * any event or click concerns this row.
         */
        public int downloadId;
        public int position;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageview);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            titleText = (TextView) itemView.findViewById(R.id.title);
            speedText = (TextView) itemView.findViewById(R.id.speed);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            removeButton = (ImageView) itemView.findViewById(R.id.remove);
            playButton = (ImageView) itemView.findViewById(R.id.Img_clic);
            shareButton = (ImageView) itemView.findViewById(R.id.share);
            secondShareButton = (ImageView) itemView.findViewById(R.id.share2);
            this.percentText = (TextView) itemView.findViewById(R.id.percent);
            this.messageText = (TextView) itemView.findViewById(R.id.message);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

        }

        public void setPositions(int downloadId, int position) {
            this.downloadId = downloadId;
            this.position = position;
        }

        /**
         * For state 5 the thumbnail and duration are rebuilt from the file each time, even when
         * cached, and the task is marked finished so bindDownloadView keeps this object for an
         * "MP4_" file instead of reloading it.
         */
        public void refresh(DownloadTask download, int state) {
            if (state == 5) {
                download.thumbnail = createThumbnail(download);
                download.state=5;
                download.extension = extractVideoDuration(download);
            }
            DownloadListAdapter.this.bindDownloadView(download, state, this, 0L, 0L, 0);
        }

        public void updateProgress(DownloadTask download, int state, long currentBytes, long totalBytes) {
            DownloadListAdapter.this.bindDownloadView(download, state, this, currentBytes, totalBytes, 0);
        }

        public void updateProgressWithSpeed(DownloadTask download, int state, long currentBytes, long totalBytes, int velocity) {
            DownloadListAdapter.this.bindDownloadView(download, state, this, currentBytes, totalBytes, velocity);
        }

        public void updateState(DownloadTask download, int state) {
            DownloadListAdapter.this.bindDownloadView(download, state, this, 0L, 0L, 0);
        }
    }
    boolean isUrl(String url) {
        try {
            Pattern p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
            Matcher m = p.matcher(url);
            if (m.find()) {
                System.out.println("String contains URL");
                return true;
            }

        } catch (Exception ex) {
            return URLUtil.isValidUrl(url);
        }
        return false;
    }
    /**
     * A URL-like baseUrl gives the file name guessed from it, with every character outside
     * [A-Za-z0-9_.-] turned into "_". Otherwise the text is cleaned the same way, every "__"
     * removed, cut to 60 characters and given "." + extension, e.g. "My video: part 1" with "jpg"
     * gives "My_videopart_1.jpg". A null baseUrl falls back to defaultName.
     */
    String buildFileName(String baseUrl, String extension, String defaultName) {
        if (baseUrl == null) {
            baseUrl = defaultName;
        }

        String fileName;
        if (isUrl(baseUrl)) {
            // In this branch extension is ignored; the name comes from guessFileName and is
            // cleaned with the same character rule.
            fileName = URLUtil.guessFileName(baseUrl, null,MimeTypeMap.getFileExtensionFromUrl(baseUrl));
            fileName = fileName.replaceAll("[^\\w.-]", "_");
        } else {
            // keep a safe name of at most 60 characters and append the extension
            String cleaned = baseUrl.replaceAll("[^\\w.-]", "_").replaceAll("__", "");
            // The cut happens before the extension is added, so the result can reach 61 characters
            // plus the extension.
            fileName = (cleaned.length() > 60 ? cleaned.substring(0, 60) : cleaned) + "." + extension;
        }

        return fileName;
    }

    /**
     * RemoteConfig's nav ad type selects the helper: 1 unified view, 2 empty frame, 3 banner, 4
     * native ad inserted once loaded; any other value adds nothing. It runs after each list
     * addition, so the helpers' size checks place ads at regular counts.
     */
    private void refreshAds() {
        adUnitId = RemoteConfig.getInstance(context).getNavAdId("");

        int navAdsType = RemoteConfig.getInstance(context).getShowNavVideo();
        Log.d("test", "" + navAdsType+ " , rest");

        if (navAdsType == 1) {
            addUnifiedAd();


        } else if (navAdsType == 2) {
            addFrameAd();
        } else if (navAdsType == 3) {
            addBannerAd();

        } else if (navAdsType == 4) {
            addInterleavedAd();
        }
    }

    /**
     * Appends an empty frame when the list size is a multiple of itemsPerAd; the ad itself is
     * requested only when the row is bound, through loadFrameAd.
     */
    private void addFrameAd() {
        final int size = items.size();
        int itemsPerAd = RemoteConfig.getInstance(context).getItemsPerAd();
        if (size % itemsPerAd != 0) {
            return;
        }
        final FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ad_frameuni, null);
        items.add(frameLayout);


    }
    /**
     * Requests one native ad, app install or content, and puts whichever arrives into the frame,
     * replacing its children. A failed load only logs; the frame stays empty, so the next bind of
     * the row asks again.
     */
    void loadFrameAd(final FrameLayout frameLayout){
        if (frameLayout.getChildCount() < 1) {
            String navId = RemoteConfig.getInstance(context).getNavAdId("");
            AdLoader.Builder builder = new AdLoader.Builder(context, navId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                    NativeAppInstallAdView adView = (NativeAppInstallAdView)
                            inflater.inflate(R.layout.ad_app_install, null);
                    AppInstallAdHolder adViewHolder = new AppInstallAdHolder(adView);

                    bindInstallAd(appInstallAd, (NativeAppInstallAdView) adViewHolder.itemView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adViewHolder.itemView);

                }
            });
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    NativeContentAdView adView = (NativeContentAdView)
                            inflater.inflate(R.layout.ad_content, null);
                    ContentAdHolder adViewHolder = new ContentAdHolder(adView);

                    bindContentAd(contentAd, (NativeContentAdView) adViewHolder.itemView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adViewHolder.itemView);
                }
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                            + " load another.");
                }
            }).build();

            AdRequest request = new AdRequest.Builder().build();
            adLoader.loadAd(request);
        }
    }

    /**
     * Unlike the other helpers this adds nothing now: it starts a load, and each arriving ad is
     * inserted at adInsertPosition. An index past the end makes add throw, and the ad is appended
     * instead. The size check counts items at call time, before earlier loads have landed.
     */
    private void addInterleavedAd() {
        final int size = items.size();
        int itemsPerAd = RemoteConfig.getInstance(context).getItemsPerAd();
        if (size % itemsPerAd != 0) {
            return;
        }
        String navId = RemoteConfig.getInstance(context).getNavAdId("");
        AdLoader.Builder builder = new AdLoader.Builder(context, navId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                try {
                    items.add(adInsertPosition, ad);
                } catch (Exception e) {
                    items.add(ad);
                }
                // Each loaded ad moves the next slot on by rowsBetweenAds + 1, e.g. with rowsBetweenAds 4 ads
                // go to 0, 5, 10.
                adInsertPosition += MainActivity.rowsBetweenAds + 1;
                notifyDataSetChanged();
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                try {
                    items.add(adInsertPosition, ad);
                } catch (Exception e) {

                    items.add(ad);
                }
                adInsertPosition += MainActivity.rowsBetweenAds + 1;
                notifyDataSetChanged();
            }
        });


        AdListener adListener =
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(
                                "MainActivity",
                                "The previous native ad failed to load. Attempting to"
                                        + " load another.");
                    }
                };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }
    /**
     * Appends a medium-rectangle AdView and starts loading it at once, before any row shows it;
     * onBindViewHolder later moves the view into whichever row binds it.
     */
    private void addBannerAd() {
        final int size = items.size();
        int itemsPerAd = RemoteConfig.getInstance(context).getItemsPerAd();
        if (size % itemsPerAd != 0) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adView.setAdUnitId(RemoteConfig.getInstance(context).getAdBanner());
        items.add(adView);
        loadBannerAd(items.size() - 1);
    }
    /**
     * Loads the banner ad at the given index of the items list.
     */
    private void loadBannerAd(final int index) {

        if (index >= items.size()) {
            return;
        }

        Object item = items.get(index);
        // Anything other than an AdView at the index throws ClassCastException; an index past the
        // end just returns.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad"
                    + " ad.");
        }

        final AdView adView = (AdView) item;

        // Load results are only logged; a banner that fails stays in items as an empty row and is
        // not requested again.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(
                                "MainActivity",
                                "The previous banner ad failed to load. Attempting to"
                                        + " load the next banner ad in the items list.");

                    }
                });

        // Load the banner ad.
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }
    /**
     * Maps the ad's asset views by id inside the ad_unified layout, fills them, and hides each
     * missing optional asset: the icon with GONE, the rest with INVISIBLE so they keep their
     * space. The headline is set without a null check, and setNativeAd is called only after all
     * assets are filled.
     */
    private void bindUnifiedAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        // Optional assets are checked before trying to display them.
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(unifiedNativeAd);

        // Get the video controller for the ad.
        VideoController vc = unifiedNativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }
    // end unif
    private void addUnifiedAd() {
        final int size = items.size();
        int itemsPerAd = RemoteConfig.getInstance(context).getItemsPerAd();
        if (size % itemsPerAd != 0) {
            return;
        }
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified, null);

        items.add(adView);
    }
    /**
     * Loads one unified native ad with video starting muted, binds it into adView and moves adView
     * into the row's frame. The try guards addView, which throws if adView is still attached to
     * the frame of an earlier row, since a view has only one parent.
     */
    private void loadUnifiedAd(final FrameLayout frameLayout, final UnifiedNativeAdView adView) {
        String navId = RemoteConfig.getInstance(context).getNavAdId("");
        AdLoader.Builder builder = new AdLoader.Builder(context, navId);


        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener =
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        bindUnifiedAd(unifiedNativeAd, adView);
                        try {
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);

                        } catch (Exception e) {e.printStackTrace();}
                    }
                };

        builder.forUnifiedNativeAd(onUnifiedNativeAdLoadedListener);

// Set ad options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Failures are ignored; the frame stays empty and the next bind requests again.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        AdRequest request = new AdRequest.Builder().build();

        adLoader.loadAd(request);
    }

} // end DownLoadListAdapter
