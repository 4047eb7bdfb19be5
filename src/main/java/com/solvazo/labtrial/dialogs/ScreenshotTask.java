/*
 * Captures a web page as a bitmap and saves it to a file on a worker thread, while a
 * non-cancelable progress dialog blocks input. The saved path or a failure is then reported in a
 * toast. Sizes and title are read from the page in onPreExecute, on the main thread, and only used
 * later in doInBackground.
 */
package com.solvazo.labtrial.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.solvazo.labtrial.R;
import com.solvazo.labtrial.UIView.AlbumUtils;
import com.solvazo.labtrial.UIView.AlbumWebView;
import com.solvazo.labtrial.UIView.ToastUtil;
import com.solvazo.labtrial.util.FileUtils;

public class ScreenshotTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private ProgressDialog progressDialog;
    private AlbumWebView page;
    private int width;
    private float height;
    private String title;
    private String savedPath;

    public ScreenshotTask(Context context, AlbumWebView page) {
        this.context = context;
        this.progressDialog = null;
        this.page = page;
        this.width = 0;
        this.height = 0;
        this.title = null;
        this.savedPath = null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.toast_wait_a_minute));
        progressDialog.show();

        width = AlbumUtils.getWindowWidth(context);
        // Content height is scaled by screen density: 2000 at density 2.0 gives a capture 4000
        // pixels tall.
        height = page.getContentHeight() * AlbumUtils.getDensity(context);
        title = page.getTitle();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Bitmap source = AlbumUtils.captureView(page, width, height, false, Bitmap.Config.ARGB_8888);
            savedPath = FileUtils.saveScreenshot(context, source, title);

        } catch (Exception e) {
            savedPath = null;
        }
        // A null or empty path from saveScreenshot counts as failure, as does any exception while
        // capturing or saving.
        return savedPath != null && !savedPath.isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        // Closes the dialog created in onPreExecute, which always runs before this on the main
        // thread.
        progressDialog.hide();
        progressDialog.dismiss();
        if (result) {
            ToastUtil.showMessage(context, context.getString(R.string.toast_screenshot_successful) + savedPath);
        } else {
            ToastUtil.showMessageRes(context, R.string.toast_screenshot_failed);
        }
    }

}
