package com.caltatia.ttx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caltatia.ttx.activities.LoadActivity_;
import com.caltatia.ttx.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not part of the test suite): the backend replacement, then the app as its host runs it, from the
 * manifest's Application and launcher, past the splash to the main screen. Prints the screen and its texts and
 * writes a PNG of the window to target/start.png. Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends JobTestBase {
    @Test
    public void start() throws Exception {
        Activity splash = start(LoadActivity_.class, null);
        show(splash);
        idle(1600);
        Activity main = next(splash, MainActivity_.class);
        waitFor("the home screen filled from the backend", () -> texts(decor(main)).size() > 12);
        long settled = System.currentTimeMillis() + 3000;   // the later reloads and the pictures arrive
        waitFor("the screen to settle", () -> System.currentTimeMillis() > settled);
        show(main);
        View window = decor(main);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window picture: " + png.getAbsolutePath());
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        for (String text : texts(decor(activity))) System.out.println("  " + text);
    }
}
