/*
 * Shows short messages through one shared Toast whose text is replaced on each call. Its cancel is
 * scheduled 2000 ms after the latest call.
 */
package com.solvazo.labtrial.UIView;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first uses this
     * class.
     */
    private static Handler handler = new Handler();
    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };


    public static void showMessageRes(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static void showMessage(Context context, String msg) {
        // Removing the pending cancel before rescheduling keeps each new message up for its full
        // 2000 ms. For example, a second call at 1500 ms hides the toast at 3500 ms.
        handler.removeCallbacks(hideToastTask);
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideToastTask, 2000);
        toast.show();
    }
}
