// Stand-in for com.webpdf.PdfPrinter: generate() draws the WebView into a one-page PDF in the
// given folder and calls back with the file's path, or the failure; showOpenDialog offers to open
// the file with a PDF viewer, shared through the app's FileProvider.
package com.webpdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfPrinter {
    public interface Callback {
        void onSuccess(String path);

        void onFailure();
    }

    public static void generate(Context context, WebView webView, File directory, String fileName, Callback callback) {
        File file = new File(directory, fileName);
        PdfDocument document = new PdfDocument();
        try {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(
                    Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), 1).create());
            webView.draw(page.getCanvas());
            document.finishPage(page);
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create " + directory);
            OutputStream out = new FileOutputStream(file);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        } finally {
            document.close();
        }
        callback.onSuccess(file.getAbsolutePath());
    }

    public static void showOpenDialog(final Context context, String title, String message, final String path) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(shareUri(context, new File(path)), "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /** A content Uri from the first provider the app declares (its FileProvider). */
    private static Uri shareUri(Context context, File file) {
        try {
            String authority = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers[0].authority;
            return FileProvider.getUriForFile(context, authority, file);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
