/*
 * Resolves the launcher activity through the package manager instead of naming a class, so
 * whatever activity the manifest marks MAIN/LAUNCHER is the one shown. Order matters: the config
 * url is set before the activity is built. The looper is then idled with real sleeps in between so
 * work from other threads can post back, and only after that is the window drawn with native
 * graphics.
 */
package com.solvazo.labtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import configserver.ConfigServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test of the suite: starts the stand-in config server, points the
 * stand-in native library at it, launches the manifest's MAIN/LAUNCHER activity as a launcher does,
 * lets the main looper settle and draws the window into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Set before the activity exists, so its startup reads this url.
        System.setProperty("labtrial.config.url", ConfigServer.start(new File("stubs/config.json")));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is used; with none, this line fails with an index error.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // Loads the activity by its manifest name; asSubclass checks it is an Activity so
        // buildActivity can take it.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Twenty rounds of a real 100 ms sleep, each followed by idle, give about 2 s for threads
        // outside the looper to finish and post their results before the draw.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height; createBitmap needs both above
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing real pixels relies on the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist for the stream
        // to open.
        File screen = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screen);
        ConfigServer.stop();
    }
}
