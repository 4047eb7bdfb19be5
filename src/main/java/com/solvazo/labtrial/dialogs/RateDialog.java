/*
 * Counts launches in the "rate_app" preferences and decides, after a remote config check, whether
 * to show a rating dialog. trackLaunch increments the count and may wait up to 3 s for a config
 * fetch through fetchConsent. It stops if an update is required. Otherwise it shows the dialog
 * once enough launches and enough time since the stored first-launch date have passed. The
 * dialog's Later and thanks buttons reset the count through the same editor trackLaunch commits.
 */
package com.solvazo.labtrial.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.config.RemoteConfig;
import com.rating.dialog.lib.RatingDialog;

public class RateDialog {
    static String[] emptyArray = new String[]{};
    /**
     * fetchConsent sets this from the config and trackLaunch saves it under "con". Being static,
     * it keeps the last fetched value.
     */
    static String countryCode="";
    public static void trackLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        long launches = preferences.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launches);
        // Zero means no first-launch date is stored yet. Both that case and the case where at
        // least 30 s have passed since it run fetchConsent. Only a true result (statecheck equal
        // to 1) writes the country code and commits.
        Long firstLaunchDate = preferences.getLong("date_first_launch", 0);
        if (firstLaunchDate == 0) {
            if (fetchConsent(context, editor)) {

                editor.putString("con", countryCode);
                editor.putLong("usenewe", 0);
                editor.putLong("gg_countnewwtt1", 1);
                editor.commit();

            }

        } else {

            if (System.currentTimeMillis() >= firstLaunchDate + 30000) {
                if (fetchConsent(context, editor)) {


                    editor.putString("con", countryCode);
                    editor.putLong("usenewe", 0);
                    editor.putLong("gg_countnewwtt1", 1);
                    editor.commit();

                }

            }

        }
        editor.putLong("usenewe", 0);
        editor.putLong("gg_countnewwtt1", 1);


        // Returns before the commit at the end, so anything queued since an earlier commit in this
        // call is not saved.
        if (RemoteConfig.getInstance(context).isUpdateRequired()) {
            return;
        }

        // Resets the stored first-launch time to now when the stored value equals the config's
        // date_firstLaunch (default 0). A fresh install with both values at 0 is one such case.
        if (firstLaunchDate == RemoteConfig.getInstance(context).getFirstLaunchDate()) {

            firstLaunchDate = System.currentTimeMillis();
            editor.putLong("date_first_launch", firstLaunchDate);
        }
        // Prompts only once the count reaches LAUNCH_UNTIL_PROMPT (default 2) and the first-launch
        // time plus the config window has passed. Unless dontshowagain is set, the time then moves
        // to now, which restarts the window.
        if (launches >= RemoteConfig.getInstance(context).getLaunchUntilPrompt()) {
            if (System.currentTimeMillis() >= firstLaunchDate + RemoteConfig.getInstance(context).getTimeWindow()) {
                RateDialog.showRateDialog(context, editor);
                if (!RemoteConfig.getInstance(context).isDontShowAgain())
                    editor.putLong("date_first_launch", System.currentTimeMillis());

            }

        }

        editor.commit();

    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        RateDialog.createAndShowDialog(context, editor);
    }

    /**
     * Creates the dialog from buildDialog, shows it at once and returns it.
     */
    protected static AlertDialog createAndShowDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog dialog = buildDialog(context, editor).create();
        dialog.show();
        return dialog;
    }

    /**
     * Wraps the Context in the MyAlertDialogTitle theme. It then sets a fixed title, a message of
     * two string resources around the app name, mode 1, a star view and the config email.
     */
    protected static RatingDialog.Builder buildDialog(final Context context, final SharedPreferences.Editor editor) {
        RatingDialog.Builder builder = new RatingDialog.Builder(new android.support.v7.view.ContextThemeWrapper(context, R.style.MyAlertDialogTitle));

        builder.setTitle("Rate All Video Downloader");


        String message = context.getResources().getString(R.string.pease) + "All Video Downloader" + context.getResources().getString(R.string.please);
        builder.setPackageName(context.getPackageName());
        builder.setMessage(message);

        builder.setIcon(context.getApplicationInfo().icon).setCancelable(false);
        builder.setRateText(context.getResources().getString((R.string.rate)));

        builder.setNeutralButton(context.getResources().getString(R.string.Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putLong("launch_count", 0); // When the app is later started, the counter
                // will be reset to 0.
                editor.commit();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.tahnks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putLong("launch_count", 0); // When the app is later started, the counter
                // will be reset to 0.
                editor.commit();
                dialog.dismiss();
            }
        });

        builder.setMode(1);
        addRatingBar(context, builder);

        builder.setEmail(RemoteConfig.getInstance(context).getEmail());

        return builder;
    }

    public static void addRatingBar(final Context context, RatingDialog.Builder builder) {
        // Inflates the star layout under the MyRatingBar theme with no parent, and presets five
        // stars with three selected as the starting value.
        View dialogView = LayoutInflater.from(new android.support.v7.view.ContextThemeWrapper(context, R.style.MyRatingBar)).inflate(R.layout.layout_with_stars, null);
        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(3);

        builder.setView(dialogView);
    }

    /**
     * Starts a config refresh and polls loading every 10 ms. The result is isStateCheck, read from
     * stored preferences. Any exception, including an interrupted sleep, yields false.
     */
    public static boolean fetchConsent(final Context context, final SharedPreferences.Editor editor) {
        try {
            RemoteConfig.getInstance(context).refresh();
            // waits for the background fetch on the launching thread, 3 s at most, so a slow or
            // silent server cannot freeze the launch; the values stored before are read then
            long deadline = System.currentTimeMillis() + 3000;
            while (RemoteConfig.getInstance(context).loading && System.currentTimeMillis() < deadline)
                Thread.sleep(10);
            // getCountryCode reads the field, so this is null if no fetch has been parsed in this
            // process.
            countryCode = RemoteConfig.getInstance(context).getCountryCode();
            editor.putLong("gg_countnewwtt1", 1);
            return RemoteConfig.getInstance(context).isStateCheck();
        } catch (Exception e) {
        }
        return false;
    }

}
