package com.pelvolin.clock.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start: does the host's part and no more. It starts MainScreen as the launcher does and writes what
 * its window shows to target/screens/main.png, then lets MyWallpaper's engine draw one frame from
 * the saved choices into target/screens/wallpaper.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Runs the posted work so the drawn window shows the screen after start-up.
        shadowOf(Looper.getMainLooper()).idle();
        View window = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        write(screen, "main.png");

        // Uses the home window's size, so the frame covers the same area as the drawn home screen.
        write(new WallpaperHost(window.getWidth(), window.getHeight()).show(), "wallpaper.png");
    }

    private static void write(Bitmap bitmap, String name) throws IOException {
        File dir = new File("target/screens");
        // The mkdirs result is not checked. If the folder cannot be made, opening the file below
        // throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name).getAbsolutePath());
    }
}
