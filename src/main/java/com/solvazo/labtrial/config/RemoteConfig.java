/*
 * Fetches a JSON configuration on a background thread and copies each value into a field and into
 * the private "helper" SharedPreferences file. Later questions about ads, updates and rating
 * prompts are answered from those stored values. A single shared instance comes from getInstance.
 * fetchConfig sets loading to true and starts the request, and applyConfig clears loading when
 * parsing ends, so callers poll loading to wait. Most getters read preferences rather than fields,
 * so values saved by an earlier run are used until a fetch succeeds. When the stored version count
 * exceeds the installed one, isUpdateRequired offers to download and install a new package.
 */
package com.solvazo.labtrial.config;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.solvazo.labtrial.MainActivity;
import com.solvazo.labtrial.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RemoteConfig {
    /**
     * The fetch thread writes this flag and other threads poll it, hence volatile. It is true from
     * construction, or from a fetchConfig call, until applyConfig ends or the request fails.
     */
    public volatile boolean loading = true;
    int needUpdate;
    int stateCheck;
    /**
     * These field defaults apply only to the fields; the getters read SharedPreferences with their
     * own defaults. For example, getLaunchCountAdsE falls back to 4, not 8.
     */
    int launchCountVideo = 40;
    int launchCountAdsA = 4;
    int launchCountAdsE = 8;
    int launchCountV2;
    int versionCount = 1;
    String adBanner = "ca-";
    String adVideo = "ca-";
    String adFull = "ca-";
    String adNav = "ca-";
    String adNav2 = "ca-";
    String newApkUrl = "ca-";
    String homeA = "";
    String homeE = "";
    int stopBanner;
    int stopVideo;
    int stopFull;
    int stopNav;
    int stopNav2;
    int stateAr;
    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * Context it was first given.
     */
    private static RemoteConfig instance;
    private final Context context;
    private String yApiUrl;
    private String vApiUrl;
    private String email;
    private int itemsPerAd;
    private int dontShowAgain;
    private int firstLaunchDate;
    private int timeWindow;
    private int launchesUntilPrompt;
    private int itemsPerAd2;
    private String facebookUrl;
    private String facebookPageId;
    private String countryName;
    private int shareEnabled;
    private int showDialogFlag;
    private int showBanDialog = 1;
    /**
     * These are the preference keys for the per-section show flags. applyConfig writes under these
     * same keys and the getters read them, so changing one here changes both sides.
     */
    private String tagBanDialog = "TAG_showBanfordilog";

    private int showBanVideo;
    private String tagBanVideo = "TAG_showBanforVideoSection";

    private int showBanPhoto;
    private String tagBanPhoto = "TAG_showBanforPhotoSection";

    private int showNavVideo;
    private String tagNavVideo = "TAG_showNavforvideoSection";

    private int showNavPhoto;
    private String tagNavPhoto = "TAG_showNavforPhotoSection";

    private int showBanMenu;
    private String tagBanMenu = "TAG_ShowBanforMenue";

    private String countryCode;
    private int stopAllA = 1;
    private int stopAll = 1;

    private RemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * Parses the whole response in one pass and saves each value right after reading it. If a key
     * is missing or has the wrong type, getString or getInt throws. Keys already written stay
     * updated, and the keys after it keep their earlier stored values.
     */
    public void applyConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);

            yApiUrl = obj.getString("Y_api");
            saveString("TAG_Y_api", yApiUrl);

            vApiUrl = obj.getString("V_api");
            saveString("TAG_V_api", vApiUrl);

            email = obj.getString("email");
            saveString("TAG_email", email);

            itemsPerAd = obj.getInt("ITEMS_PER_AD");
            saveInt("TAG_ITEMS_PER_AD", itemsPerAd);

            homeA = obj.getString("home_a");
            saveString("TAG_homea", homeA);

            homeE = obj.getString("home_e");
            saveString("TAG_homee", homeE);

            itemsPerAd2 = obj.getInt("ITEMS_PER_AD2");
            saveInt("TAG_ITEMS_PER_AD2", itemsPerAd2);

            facebookUrl = obj.getString("FACEBOOK_URL");
            saveString("TAG_FACEBOOK_URL", facebookUrl);

            facebookPageId = obj.getString("FACEBOOK_PAGE_ID");
            saveString("TAG_FACEBOOK_PAGE_ID", facebookPageId);

            dontShowAgain = obj.getInt("dontshowagain");
            saveInt("TAG_dontshowagain", dontShowAgain);

            firstLaunchDate = obj.getInt("date_firstLaunch");
            saveInt("TAG_date_firstLaunch", firstLaunchDate);

            timeWindow = obj.getInt("currentTimeMillis");
            saveInt("TAG_currentTimeMillis", timeWindow);

            launchesUntilPrompt = obj.getInt("LAUNCH_UNTIL_PROMPT");
            saveInt("TAG_LAUNCH_UNTIL_PROMPT", launchesUntilPrompt);

            countryCode = obj.getString("country_code");
            saveString("Tag_country_code", countryCode);

            countryName = obj.getString("country_name");
            saveString("Tag_country_name", countryName);

            stateCheck = obj.getInt("statecheck");
            saveInt("TAG_statecheck", stateCheck);

            needUpdate = obj.getInt("needupdate");
            saveInt("TAG_needupdate", needUpdate);

            shareEnabled = obj.getInt("dshare");
            saveInt("TAG_dshare", shareEnabled);

            showDialogFlag = obj.getInt("dshowdialog");
            saveInt("TAG_dshowdialog", showDialogFlag);

            stateAr = obj.getInt("statear");
            saveInt("TAG_statear", stateAr);

            versionCount = obj.getInt("numvers");
            saveInt("TAG_numvers", versionCount);

            adBanner = obj.getString("adban");
            saveString("TAG_adban", adBanner);

            adVideo = obj.getString("advid");
            saveString("TAG_advid", adVideo);

            adNav = obj.getString("adnav");
            saveString("TAG_adnav", adNav);

            adFull = obj.getString("adfull");
            saveString("TAG_adfull", adFull);

            adNav2 = obj.getString("adnav2");
            saveString("TAG_adnav2", adNav2);

            newApkUrl = obj.getString("newapk");
            saveString("TAG_newapk", newApkUrl);

            stopBanner = obj.getInt("stopban");
            saveInt("TAG_stopban", stopBanner);

            stopFull = obj.getInt("stopfull");
            saveInt("TAG_stopfull", stopFull);

            stopNav = obj.getInt("stopnav");
            saveInt("TAG_stopnav", stopNav);

            stopNav2 = obj.getInt("stopnav2");
            saveInt("TAG_stopnav2", stopNav2);

            stopVideo = obj.getInt("stopvideo");
            saveInt("TAG_stopvideo", stopVideo);

            stopAll = obj.getInt("stopall");
            saveInt("TAG_stopall", stopAll);


            stopAllA = obj.getInt("stopalla");
            saveInt("TAG_stopalla", stopAllA);
            launchCountVideo = obj.getInt("launch_count_video");
            saveInt("TAG_launch_count_video", launchCountVideo);

            launchCountAdsA = obj.getInt("launch_count_Ads_a");
            saveInt("TAG_launch_count_Ads_a", launchCountAdsA);

            launchCountAdsE = obj.getInt("launch_count_Ads_e");
            saveInt("TAG_launch_count_Ads_e", launchCountAdsE);

            launchCountV2 = obj.getInt("launch_count_v2");
            saveInt("TAG_launch_count_v2", launchCountV2);

            showBanPhoto = obj.getInt("showBanforPhotoSection");
            saveInt(tagBanPhoto, showBanPhoto);

            showBanVideo = obj.getInt("showBanforVideoSection");
            saveInt(tagBanVideo, showBanVideo);

            showBanMenu = obj.getInt("ShowBanforMenue");
            saveInt(tagBanMenu, showBanMenu);

            showNavVideo = obj.getInt("showNavforvideoSection");
            saveInt(tagNavVideo, showNavVideo);

            showNavPhoto = obj.getInt("showNavforPhotoSection");
            saveInt(tagNavPhoto, showNavPhoto);

            showBanDialog = obj.getInt("showBanfordilog");
            saveInt(tagBanDialog, showBanDialog);

            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loading is cleared whether parsing succeeds or fails, which ends any loop polling it.
        loading = false;
    }



    /**
     * Returns the same instance on every call and ignores the Context of later calls. The first
     * caller's Context therefore serves all later storage, dialogs and downloads.
     */
    public static RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context);
        }
        return instance;
    }

    /**
     * Returns loading right away. fetchConfig sets it to true before starting the thread, so the
     * result is true unless that thread has already finished. Callers wait by polling loading, as
     * RateDialog.fetchConsent does.
     */
    public boolean refresh() {
        fetchConfig();
        return loading;
    }

    public void fetchConfig() {
        // Set again for every fetch, so refresh and its waiters see this fetch's state.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The endpoint is MainActivity.GetJniurl with the package name appended. The
                    // query carries the device name, the SDK level and isEnabledFlag as isar.
                    String apiUrl = getJniUrl() + RemoteConfig.this.context.getPackageName();
                    String urlWithParams = apiUrl + "?" + "dev=" + Build.DEVICE + "&" + "sdk=" + Build.VERSION.SDK_INT + "&" + "isar=" + isEnabledFlag();
                    URL url = new URL(urlWithParams);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A read that stalls for 10 s fails, while connecting may take up to 150 s.
                    // Either failure lands in the catch, which clears loading and leaves stored
                    // values untouched.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(150000);
                    conn.connect();
                    InputStream stream = conn.getInputStream();
                    String configJson = readStream(stream);
                    // applyConfig runs on this background thread, so fields and preferences change
                    // off the main thread.
                    applyConfig(configJson);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }
            }
        }).start();
    }

    private String getJniUrl() {
        return MainActivity.GetJniurl();
    }

    /**
     * The \A delimiter matches only at the start of input, so next returns the whole stream as one
     * token. An empty stream gives an empty string, which JSONObject then rejects in applyConfig.
     */
    static String readStream(InputStream stream) {
        java.util.Scanner scanner = new java.util.Scanner(stream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Each save opens its own editor and applies the write asynchronously. The return value is
     * always true and carries no result of the write.
     */
    public boolean saveString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("helper", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    public boolean saveInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("helper", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
        return true;
    }

    /**
     * Reads the same "helper" file the save methods write, returning defValue when the key was
     * never stored.
     */
    public String getString(String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("helper", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences("helper", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * True when the hello_world string resource equals "1". The result is sent to the server as
     * isar, and the same check picks the divisor in shouldShowNavAd.
     */
    public boolean isEnabledFlag() {
        return context.getResources().getString(R.string.hello_world).equals("1");
    }

    public boolean isArEnabled() {
        return isStateAr();
    }

    /**
     * Shows on every Nth count, with N from getLaunchCountVideo (default 40). Counts 40 and 80
     * qualify and 41 does not, and nothing shows while isStopVideo holds. A stored count of 0
     * makes the modulo throw ArithmeticException.
     */
    public boolean shouldShowVideoAd(long consentCount) {
        return consentCount % getLaunchCountVideo() == 0 && !isStopVideo();
    }

    public boolean shouldShowNavAd(long consentCount) {
        // With the resource equal to "1" the divisor is getLaunchCountAdsA, otherwise
        // getLaunchCountAdsE; both default to 4. A count of 8 qualifies with either default, but
        // only while isStopFull and isShareEnabled are both false.
        return consentCount % (context.getResources().getString(R.string.hello_world).equals("1") ? getLaunchCountAdsA() : getLaunchCountAdsE()) == 0 && !isStopFull() && !isShareEnabled();
    }

    /**
     * Follows the same pattern with getLaunchCountV2, default 3: counts 3, 6 and 9 qualify unless
     * isStopFull holds.
     */
    public boolean shouldShowV2Ad(long consentCount) {
        return consentCount % getLaunchCountV2() == 0 && !isStopFull();
    }

    public String getFullAdId() {
        return getString("TAG_adfull", "");
    }

    public String getNavAdId(String str) {
        return getString("TAG_adnav", "ca-app-pub-");
    }

    public String getAdVideoId() {
        return getString("TAG_advid", "");
    }

    public boolean isStateAr() {
        return getInt("TAG_statear", 0) == 1;
    }

    public boolean isStateCheck() {
        return getInt("TAG_statecheck", 0) == 1;
    }

    /**
     * The statear value selects which switch decides: stopalla when it is set, stopall otherwise.
     * Both default to 1, so before any fetch is stored everything reads as stopped.
     */
    public boolean isStopAll() {
        if (isArEnabled()) {
            return getInt("TAG_stopalla", 1) == 1;
        } else {
            return getInt("TAG_stopall", 1) == 1;
        }
    }

    /**
     * This flag, like isStopFull, isNeedUpdate and isShareEnabled, defaults to 1, so a value never
     * stored reads as true.
     */
    public boolean isStopVideo() {
        return getInt("TAG_stopvideo", 1) == 1;
    }

    public boolean isStopFull() {
        return getInt("TAG_stopfull", 1) == 1;
    }

    public boolean isNeedUpdate() {
        return getInt("TAG_needupdate", 1) == 1;
    }

    public boolean isShareEnabled() {
        return getInt("TAG_dshare", 1) == 1;
    }

    public String getNewApkUrl() {
        return getString("TAG_newapk", "");
    }

    public int getNumVersions() {
        return getInt("TAG_numvers", 1);
    }

    public int getLaunchCountVideo() {
        return getInt("TAG_launch_count_video", 40);
    }

    public int getLaunchCountAdsA() {
        return getInt("TAG_launch_count_Ads_a", 4);
    }

    public int getLaunchCountAdsE() {
        return getInt("TAG_launch_count_Ads_e", 4);
    }

    public int getLaunchCountV2() {
        return getInt("TAG_launch_count_v2", 3);
    }

    /**
     * Unlike the other getters this returns the field. It is null until applyConfig has parsed
     * country_code in this process.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public int getUpdateVersion() {
        return getNumVersions();
    }

    public String getAdBanner() {
        return getString("TAG_adban", "");
    }

    public String getEmail() {
        return getString("TAG_email", "ca-app-pub-");
    }

    public String getHomeA() {
        return getString("TAG_homea", "");
    }

    public boolean isDontShowAgain() {
        return getInt("TAG_dontshowagain", 0) != 0;
    }

    public int getFirstLaunchDate() {
        return getInt("TAG_date_firstLaunch", 0);
    }

    /**
     * The stored int is widened to double; RateDialog adds it to a millisecond timestamp.
     */
    public double getTimeWindow() {
        return getInt("TAG_currentTimeMillis", 8640000);
    }

    public int getLaunchUntilPrompt() {
        return getInt("TAG_LAUNCH_UNTIL_PROMPT", 2);
    }

    public int getLatestVersion() {
        return getUpdateVersion();
    }

    /**
     * Deletes any same-named file in the public Downloads folder, then queues the download there
     * through DownloadManager. It also registers a receiver for download completions. When the
     * matching id finishes, the receiver opens the package installer on the file, unregisters
     * itself and finishes the Activity. That last step requires the shared Context to be an
     * Activity.
     */
    void downloadUpdate(String url, String fileName) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String filePath = path + fileName;
        Uri destination = Uri.parse("file://" + filePath);
        File existingFile = new File(filePath);
        if (existingFile.exists()) {
            existingFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("New Update");
        request.setTitle(context.getString(R.string.app_name));
        request.setDestinationUri(destination);

        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver compares each completion's id against this one.
        final long downloadId = manager.enqueue(request);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Other downloads finishing are not this update.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                    return;
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(destination, "application/vnd.android.package-archive");
                context.startActivity(install);
                context.unregisterReceiver(this);
                ((Activity) context).finish();
            }
        };
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns false at once when needupdate is not 1. Otherwise it compares the installed
     * versionCode with numvers: installed 5 against numvers 6 shows the update dialog and returns
     * true. If the package lookup fails, versionCode stays -1, which is below any stored count of
     * 0 or more.
     */
    public boolean isUpdateRequired() {
        if (!isNeedUpdate())
            return false;

        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (versionCode < getLatestVersion()) {
            showUpdateDialog(context);
        }
        return versionCode < getLatestVersion();
    }

    /**
     * Builds a non-cancelable dialog. The positive button starts downloadUpdate with the
     * configured package URL and a file name built from the latest version number; the other two
     * buttons only dismiss.
     */
    public void showUpdateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.update) + " ")
                .setTitle("Upadte " + context.getResources().getString(R.string.app_name))
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("Upadte", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadUpdate(getNewApkUrl(), "apprealse" + getLatestVersion() + ".apk");
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.Later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.tahnks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = builder.create();
        try {
            // If the given Activity is finishing, MainActivity.appContext is checked instead. The
            // dialog shows only when the checked context is an Activity that is not finishing. Any
            // exception, such as a failed cast, is swallowed, and then nothing is shown.
            if (((Activity) context).isFinishing()) {
                context = MainActivity.appContext;
            }
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to 4 when ITEMS_PER_AD was never stored.
     */
    public int getItemsPerAd() {
        return getInt("TAG_ITEMS_PER_AD", 4);
    }

    public int getShowBanMenu() {
        return getInt(tagBanMenu, 1);
    }

    public boolean isShowBanVideo() {
        return getInt(tagBanVideo, 1) == 1;
    }

    public int getShowNavVideo() {
        return getInt(tagNavVideo, 1);
    }
}
