// Stand-in for com.webpdf.PdfPrinter: generate() draws the WebView into a bitmap and writes it as
// a one-page PDF (the image, Flate-compressed RGB) in the given folder, then calls back with the
// file's path, or the failure; showOpenDialog offers to open the file with a PDF viewer, shared
// through the app's FileProvider.
package com.webpdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

public class PdfPrinter {
    public interface Callback {
        void onSuccess(String path);

        void onFailure();
    }

    public static void generate(Context context, WebView webView, File directory, String fileName, Callback callback) {
        File file = new File(directory, fileName);
        try {
            int width = Math.max(1, webView.getWidth());
            int height = Math.max(1, webView.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            webView.draw(new Canvas(bitmap));
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create " + directory);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(pdf(bitmap));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        callback.onSuccess(file.getAbsolutePath());
    }

    /** A one-page PDF whose page is the bitmap, one point a pixel. */
    private static byte[] pdf(Bitmap bitmap) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] samples = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            samples[3 * i] = (byte) (pixels[i] >> 16);
            samples[3 * i + 1] = (byte) (pixels[i] >> 8);
            samples[3 * i + 2] = (byte) pixels[i];
        }
        ByteArrayOutputStream rgb = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(rgb);
        deflater.write(samples);
        deflater.close();
        String content = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                        + " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
                        + rgb.size() + " >>\nstream\n",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes("US-ASCII"));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            out.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes("US-ASCII"));
            if (i == 3) { // the image's stream
                rgb.writeTo(out);
                out.write("\nendstream".getBytes("US-ASCII"));
            }
            out.write("\nendobj\n".getBytes("US-ASCII"));
        }
        int xrefOffset = out.size();
        out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n"
                + xrefOffset + "\n%%EOF\n").getBytes("US-ASCII"));
        return out.toByteArray();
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
