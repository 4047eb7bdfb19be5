/*
 * Draws a DownloadNotification as a system progress notification. Each onUpdate makes sure the
 * notification channel exists on Android O and later, then builds a message from the state code
 * and the file name. The build goes to notifyComplete for state 5 and to throttledNotify
 * otherwise. Both post the notify to the main looper, and the throttle timestamps are static, so
 * all instances share one two-second window.
 */
package downloader.asdlibs.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

public class ProgressNotification extends DownloadNotification {
    /**
     * Shared by every instance, so a post by one notification delays posts by the others.
     */
    static long lastUpdateTime = 0;
    static long elapsedSinceUpdate = 0;
    String channelId = "my_channel_01";

    public ProgressNotification(Context context, int notificationId, String title, String fileName, int downloadId, Intent intent) {
        super(context, notificationId, title, fileName, downloadId, intent);
    }

    @Override
    public void onUpdate(final int taskId, boolean stateChanged, int state, boolean quiet) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Importance applicable to all the notifications in this Channel
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "InstaSaver", importance);

            notificationChannel.setDescription("This Service to Monitor Download");

            notificationChannel.enableLights(true);

            notificationChannel.setLightColor(Color.RED);

            notificationChannel.enableVibration(false);

            notificationChannel.setShowBadge(false);

            // Creating a channel whose id already exists does not add a second channel.
            getNotificationManager(getContext()).createNotificationChannel(notificationChannel);

        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0,
                getIntent(), 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), this.channelId);
        String message = "";

        switch (state) {
            case -1: // pending
                message += " " + "pending";
                break;
            case 2: // downloading
                // Example: 50 of 200 bytes gives (int)(0.25 * 100) = 25, shown as "downloading 25
                // %".
                message = " " + "downloading " + (int) (((double) getDownloaded() / getTotal()) * 100) + " % ";
                break;
            case 5: // completed
                message += " " + "completed";
                break;
            case 3: // paused
                message += " " + "paused";
                break;
            case 6: // error
                message += " " + "error";
                break;
            case 1: // warning
                message += " " + "warn";
                break;
            case 7: // retry
                message += " " + "retry";
                break;
            default:
                break;

        }

        message += getFileName();
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(getTitle())
                .setContentText(message)
                .setTicker("")
                // Set the Notification Icon
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(pendingIntent);

        // The ticker text is set only when the state code moved since the previous refresh.
        if (stateChanged)
            builder.setTicker(message);

        if (state == 5) {
            notifyComplete(builder,quiet);
        } else {
            throttledNotify(builder,quiet);
        }
    }

    // Posts at most once per ~2 seconds; otherwise only tracks the time since the last post.
    void throttledNotify(final NotificationCompat.Builder builder, final boolean quiet) {
        // The elapsed time is recomputed only on calls that do not post. With the last post at
        // t=0, a call at t=1500 stores 1500 and a call at t=2500 stores 2500, and neither posts;
        // the next call posts. At start both fields are 0, so the first call stores the current
        // epoch time and the second call posts.
        if (ProgressNotification.elapsedSinceUpdate > 2000L) {

            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The third argument is !quiet. Calls from setProgress arrive with
                            // quiet true and draw a determinate bar of downloaded over total.
                            // State-only refreshes arrive with false and draw an indeterminate
                            // bar.
                            builder.setProgress(
                                    getTotal(),
                                    getDownloaded(),
                                    !quiet);

                            getNotificationManager(getContext()).notify(getNotificationId(), builder.build());
                            ProgressNotification.lastUpdateTime = System.currentTimeMillis();

                            ProgressNotification.elapsedSinceUpdate = 0;
                        }
                    });
        } else {
            ProgressNotification.elapsedSinceUpdate = new Date().getTime() - ProgressNotification.lastUpdateTime;
        }
    }

    void notifyComplete(final NotificationCompat.Builder builder, final boolean quiet) {
        // Completion is never throttled; it switches to the done icon and lets the user dismiss
        // the notification.
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        // With max 0 and a determinate request (quiet true, as from
                        // onTaskFinished), the progress bar is removed.
                        builder.setProgress(0, 0, !quiet);

                        getNotificationManager(getContext()).notify(getNotificationId(), builder.build());
                        ProgressNotification.lastUpdateTime = System.currentTimeMillis();

                        ProgressNotification.elapsedSinceUpdate = 0;
                    }
                });

    }
}
