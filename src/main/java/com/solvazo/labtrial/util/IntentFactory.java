/*
 * Builds intents that send mail or share a link. It also keeps one static Context, set by
 * AppInitializer from the main activity, so that code with no activity at hand can show dialogs
 * through getCurrentContext.
 */
package com.solvazo.labtrial.util;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;

/**
 * Intents for other apps, and the current activity that web pages' dialogs are shown in.
 */
public class IntentFactory {
    /**
     * Static, so it holds the last activity given until setContext is called again. It is null
     * before the first call.
     */
    private static Context currentContext;

    public static void setContext(Context context) {
        currentContext = context;
    }

    public static Context getCurrentContext() {
        return currentContext;
    }

    /**
     * An intent that sends an email with the recipient, cc, subject and body of a mailto link.
     */
    public static Intent getEmailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 narrows the offered apps to those that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        // The cc goes as a one-element array, like the recipient.
        intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        return intent;
    }

    /**
     * Sends the page's title and URL as text to an app the user picks.
     */
    public static void shareLink(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(intent);
    }
}
