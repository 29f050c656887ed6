/*
 * Starts one activity through Robolectric's full create, start, resume and visible sequence,
 * renders its window into a bitmap and writes that as a PNG. The storage state and the media
 * provider are set before the activity exists, so its startup code already sees them.
 */
package com.pelmetia.stamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (README): runs the app under Robolectric, the host, with the stand-ins of stubs/ in
 * place and external storage mounted. It opens the launcher activity, or the activity named by
 * -Dactivity=..., and writes a PNG of its screen to -Dscreenshot (a path in target/ unless absolute;
 * default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // next line then throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = System.getProperty("activity", intent.getComponent().getClassName());
        // Only the target class changes, so the launcher intent's action and category are still
        // delivered to a named activity.
        intent.setClassName(context, name);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout pass that setup() ran; createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path is resolved against the JVM's working directory.
        File file = new File(System.getProperty("screenshot", "screen.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + name + "; screenshot: " + file);
    }
}
