/*
 * Runs the main activity's launch setup: it first counts the launch in RateDialog, then has
 * IntentFactory keep the activity as its current context.
 */
package com.solvazo.labtrial.util;

import android.app.Activity;

import com.solvazo.labtrial.dialogs.RateDialog;

/**
 * Launch work for the main activity: counts the launch for the rating prompt and gives
 * IntentFactory the activity that its dialogs need.
 */
public class AppInitializer {

    public static void init(Activity activity) {
        RateDialog.trackLaunch(activity);
        IntentFactory.setContext(activity);
    }
}
