/*
 * Helpers that write bitmaps as PNG, look up and name files, and hand links to the clipboard, the
 * system download manager or HTML text. Both bitmap savers go through writePng, which always
 * closes the stream it is given. Callers therefore open a stream and pass it on without closing
 * it.
 */
package com.solvazo.labtrial.util;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files and links: icons in the app's files directory, screenshots, saved links and the clipboard.
 */
public class FileUtils {

    /**
     * Saves the bitmap as a PNG named name in the app's files directory (icons for home items and
     * bookmarks). Returns whether it was written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        try {
            // openFileOutput with MODE_PRIVATE replaces any file of that name in the app's own
            // files directory.
            return writePng(bitmap, context.openFileOutput(name, Context.MODE_PRIVATE));
        } catch (IOException e) {
            // A failed open or write is printed and reported as false, not thrown.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves a screenshot as a PNG named after the page title in the app's pictures directory on
     * external storage, and returns its path (null when it was not written).
     */
    public static String saveScreenshot(Context context, Bitmap bitmap, String title) throws IOException {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        // The title becomes the file name through urlToFileName. A title like "My page?" is saved
        // as My_page_.png, and a later screenshot with the same title replaces it.
        File file = new File(directory, urlToFileName(title) + ".png");
        // Unlike in saveBitmap, an IOException here reaches the caller.
        return writePng(bitmap, new FileOutputStream(file)) ? file.getAbsolutePath() : null;
    }

    /**
     * The file of that name in the app's files directory, or null when there is none.
     */
    public static File findFile(Context context, String name) {
        // getFileStreamPath gives the path whether or not the file exists, so the exists check
        // decides the result.
        File file = context.getFileStreamPath(name);
        return file.exists() ? file : null;
    }

    /**
     * The URL with every character other than a letter, a digit, '.' or '-' replaced by '_'.
     */
    public static String urlToFileName(String url) {
        return url.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    public static void copyLink(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, only the URL as plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
    }

    /**
     * The URL as HTML text, for Html.fromHtml to show it unchanged.
     */
    public static String formatUrl(String url) {
        // htmlEncode escapes characters such as & and <, so the markup reads them as text.
        return TextUtils.htmlEncode(url);
    }

    /**
     * Downloads url with the system download manager into the public Downloads directory, under the
     * file name guessed from name and mimeType.
     */
    public static void saveFile(Context context, String url, String name, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // guessFileName treats name as a URL and gets no Content-Disposition. The mime type can
        // supply the extension.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(name, null, mimeType));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private static boolean writePng(Bitmap bitmap, OutputStream out) throws IOException {
        try {
            // PNG is lossless, so the quality of 100 is ignored. compress returns whether the
            // bitmap was written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the stream even when compress throws.
            out.close();
        }
    }
}
