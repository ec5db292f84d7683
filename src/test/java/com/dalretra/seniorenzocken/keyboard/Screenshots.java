/*
 * Renders two screens off-device and saves them as PNG files: the app's launcher activity, found
 * through the package's launch intent, and the keyboard's input view built by KeyboardHarness.
 * NATIVE graphics mode draws real pixels into the bitmaps.
 */
package com.dalretra.seniorenzocken.keyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not part of the suite: `mvn test -Dtest=Screenshots` starts the launcher activity and the
 * keyboard's input view and writes target/screenshots/launcher.png and keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screenshots {

    @Test
    public void writeScreenshots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric is told that binding to this action fails, so a bind attempt made while the
        // activity starts gets a refusal.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class name comes from the launch intent, and the activity is set up with
        // that same intent.
        View launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), launch).setup().get().getWindow().getDecorView();
        save(launcher, "launcher.png");
        save(new KeyboardHarness().view, "keyboard.png");
    }

    private static void save(View view, String name) throws Exception {
        // Idling lets posted work such as layout run first; the view needs a non-zero width and
        // height, because createBitmap rejects zero sizes.
        KeyboardHarness.idle(1000);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // compress returns false when it cannot write the PNG, and the assertion turns that
            // into a failed test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("wrote " + new File(dir, name).getAbsolutePath());
    }
}
