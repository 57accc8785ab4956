/*
 * Draws one frame of MyWallpaper's engine into a bitmap through WallpaperHost, after saving
 * choices into the preference files the screens write. It then checks the pixels of the face ring,
 * background, hands and date box, the frame timing while visible and hidden, and the double-tap
 * launch. The @Before here runs after AppTestCase's, so context is already set when it saves the
 * 320 by 470 screen size.
 */
package com.pelvolin.clock.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest extends AppTestCase {
    /**
     * FACE is the 200-pixel face size the checks assume, so the centre lies 100 pixels right of
     * and below the saved X and Y.
     */
    static final int WIDTH = 320, HEIGHT = 470, FACE = 200;
    static final int BG2 = Color.parseColor("#4A148C"), BG2_1 = Color.parseColor("#8E24AA");
    /**
     * FACES[i] is the ring colour for ticks choice i + 1; BG2 and BG2_1 are background 2's two
     * alternating colours.
     */
    static final int[] FACES = {Color.parseColor("#E53935"), Color.parseColor("#43A047"), Color.parseColor("#1E88E5")};

    WallpaperHost host;

    @Before
    public void screenSizeSavedByTheHomeScreen() {
        context.getSharedPreferences("MY_PREF", 0).edit().putInt("SCREEN_WIDTH", WIDTH).putInt("SCREEN_HEIGHT", HEIGHT).commit();
    }

    private void save(String file, String key, String value) {
        context.getSharedPreferences(file, 0).edit().putString(key, value).commit();
    }

    private Bitmap showWallpaper() throws Exception {
        // Kept in a field so tests can hide the wallpaper or touch it after the first frame.
        host = new WallpaperHost(WIDTH, HEIGHT);
        return host.show();
    }

    /** True when some pixel on the circle of this radius around (cx, cy) has the colour. */
    private static boolean onCircle(Bitmap frame, int cx, int cy, int radius, int color) {
        for (int degree = 0; degree < 360; degree++) {
            double a = Math.toRadians(degree);
            // Degree 0 is straight up and the angle runs clockwise, because y is the centre minus
            // the cosine; coordinates are rounded to the nearest pixel.
            if (frame.getPixel(cx + (int) Math.round(radius * Math.sin(a)), cy - (int) Math.round(radius * Math.cos(a))) == color)
                return true;
        }
        return false;
    }

    @Test
    public void frameDrawsTheSavedChoicesAtTheSavedPosition() throws Exception {
        save("activity", "type", "0");
        save("previewBG", "BG", "2");
        save("previewTicks", "ticks", "3");
        save("previewHands", "hands", "2");
        save("previewWidgets", "widgets", "2");
        context.getSharedPreferences("MY_PREF", 0).edit().putInt("X", 10).putInt("Y", 30).commit();

        Bitmap frame = showWallpaper();
        // With X 10 and Y 30 the centre is (110, 130). Pixels 90 to the left and right lie on the
        // ring; 110 to the right lies outside the face.
        int cx = 10 + FACE / 2, cy = 30 + FACE / 2;
        assertEquals(FACES[2], frame.getPixel(cx - 90, cy));
        assertEquals(FACES[2], frame.getPixel(cx + 90, cy));
        assertEquals(BG2, frame.getPixel(WIDTH - 5, HEIGHT - 5));
        assertEquals(BG2, frame.getPixel(cx + 110, cy));

        // hands of set 2, whatever the time: hour, minute and second each reach their own radius
        assertTrue(onCircle(frame, cx, cy, 40, Color.parseColor("#263238")));
        assertTrue(onCircle(frame, cx, cy, 60, Color.parseColor("#FFF59D")));
        assertTrue(onCircle(frame, cx, cy, 78, Color.parseColor("#FF6D00")));

        // the date box of widget 2 below the centre, with the day of month in color2
        assertEquals(Color.parseColor("#1B5E20"), frame.getPixel(cx - 28, cy + 62));
        boolean digits = false;
        // Scans a 52 by 30 box under the centre for any pixel in color2.
        for (int x = cx - 26; x < cx + 26; x++)
            for (int y = cy + 60; y < cy + 90; y++)
                digits |= frame.getPixel(x, y) == Color.parseColor(context.getString(R.string.color2));
        assertTrue(digits);
    }

    @Test
    public void predefinedFaceIsCentredAndTakesEveryPartFromPClock() throws Exception {
        save("activity", "type", "1");
        save("predefinedClock", "pClock", "2");
        save("previewTicks", "ticks", "3");
        context.getSharedPreferences("MY_PREF", 0).edit().putInt("X", 10).putInt("Y", 30).commit();

        Bitmap frame = showWallpaper();
        // The predefined face is centred at (160, 235) whatever X and Y hold. Its ring shows
        // FACES[1] from pClock 2, not the ticks "3" saved above.
        assertEquals(FACES[1], frame.getPixel(WIDTH / 2 - 90, HEIGHT / 2));
        assertEquals(FACES[1], frame.getPixel(WIDTH / 2 + 90, HEIGHT / 2));
        // (15, 130) lies inside the square the face would take at X 10, Y 30, so BG2 there shows
        // the saved position was ignored.
        assertEquals(BG2, frame.getPixel(15, 130));
    }

    @Test
    public void framesAlternateTheTwoBackgroundsEvery500msWhileVisibleAndStopWhenHidden() throws Exception {
        save("previewBG", "BG", "2");
        Bitmap frame = showWallpaper();
        // Background 2 shows BG2 first, then BG2_1, then BG2 again, one swap per scheduled frame.
        assertEquals(BG2, frame.getPixel(2, 2));
        nextFrameWithin500ms();
        assertEquals(BG2_1, frame.getPixel(2, 2));
        nextFrameWithin500ms();
        assertEquals(BG2, frame.getPixel(2, 2));

        host.setVisible(false);
        // Hiding must remove the pending update message from the engine's handler.
        assertFalse(host.engine.update.hasMessages(MyWallpaper.MyWallpaperEngine.MSG_UPDATE_TIME));
        // The frame is cleared and two seconds are run, so any frame drawn while hidden would
        // leave colour at (2, 2).
        frame.eraseColor(Color.TRANSPARENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Color.TRANSPARENT, frame.getPixel(2, 2));
    }

    private static void nextFrameWithin500ms() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The next task must be due within 500 ms; only that one task is run, so exactly one frame
        // is drawn.
        assertTrue(looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() <= 500);
        looper.runOneTask();
    }

    private void doubleTap() throws Exception {
        long t = SystemClock.uptimeMillis();
        // Two down-up taps 150 ms apart at the same point make the double tap; host.touch skips
        // them if the engine's window is not touchable.
        host.touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        host.touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        host.touch(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        host.touch(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void doubleTapOpensTheAppOnlyWhileTheSettingIsOn() throws Exception {
        showWallpaper();
        doubleTap();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a context that is not an Activity, such as this service, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With cbx false the same double tap must start nothing; the earlier
        // getNextStartedActivity already took the first intent off the queue.
        context.getSharedPreferences("MY_PREF", 0).edit().putBoolean("cbx", false).commit();
        doubleTap();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
