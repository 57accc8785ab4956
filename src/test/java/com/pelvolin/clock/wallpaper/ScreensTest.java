/*
 * Drives the predefined, customise, chooser, clock-position, settings and promo screens. start()
 * builds a screen with its own intent and drains the looper. tapRow sends real touch events
 * through a RecyclerView, and mark, markBitmap and saved read back the selection and the stored
 * preferences. Each test then checks saved values, marks, preview pixels or started intents.
 * Results depend on AppTestCase resetting the statics and on the display size Robolectric gives.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.promotion.PromoWall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the getPixel checks and the window draw
 * below depend on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestCase {

    private <T extends Activity> T start(Class<T> screen) {
        // The explicit intent names the screen, so the activity's getIntent() returns it rather
        // than one Robolectric makes up.
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
        idle();
        return activity;
    }

    /** A real down/up pair on the row, through the list and so through the screen's own touch listener. */
    private static void tapRow(RecyclerView list, int position) {
        // findViewByPosition gives null for rows not laid out; the tests only tap positions 0 to
        // 3, which the lists show.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's left and top are relative to the list, and dispatchTouchEvent on the list
        // takes list coordinates, so this is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the up follows 50 ms later, a short tap rather than a
        // long press or fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets anything the tap posted run before the caller asserts.
        idle();
    }

    private static View mark(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.imgListItemPredefinedSelector);
    }

    /** The predefined list sets the mark's bitmap on the saved face and a null bitmap elsewhere. */
    private static Bitmap markBitmap(RecyclerView list, int position) {
        // Fails with a cast error if the mark's drawable is not a BitmapDrawable; an unmarked row
        // gives a null bitmap.
        return ((BitmapDrawable) ((ImageView) mark(list, position)).getDrawable()).getBitmap();
    }

    private String saved(String file, String key) {
        // Gives null when the key was never saved, which the ad-row test relies on.
        return context.getSharedPreferences(file, 0).getString(key, null);
    }

    private static void assertLiveWallpaperIntent(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaper.class.getName(), component.getClassName());
    }

    @Test
    public void predefinedTapSavesTheFaceAndOpensTheLiveWallpaperChange() {
        // Stored values are 1-based: "1" marks position 0, and tapping position 1 saves "2".
        context.getSharedPreferences("predefinedClock", 0).edit().putString("pClock", "1").commit();
        PredefinedWallpapers screen = start(PredefinedWallpapers.class);
        RecyclerView list = screen.findViewById(R.id.recyclerPredefined);
        assertEquals(3, list.getChildCount());
        assertNotNull(markBitmap(list, 0));
        assertNull(markBitmap(list, 1));

        tapRow(list, 1);
        assertEquals("2", saved("predefinedClock", "pClock"));
        // Type "1" is the value WallpaperTest uses to draw the predefined face.
        assertEquals("1", saved("activity", "type"));
        assertLiveWallpaperIntent(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void savedFaceIsMarkedUpToTheLastAndAnOutOfRangeOneFallsBackToTheFirst() {
        // "3" marks the last of the three rows, position 2.
        context.getSharedPreferences("predefinedClock", 0).edit().putString("pClock", "3").commit();
        RecyclerView list = start(PredefinedWallpapers.class).findViewById(R.id.recyclerPredefined);
        assertNotNull(markBitmap(list, 2));
        assertNull(markBitmap(list, 0));

        // "9" is past the three rows, and position 0 must then carry the mark.
        context.getSharedPreferences("predefinedClock", 0).edit().putString("pClock", "9").commit();
        list = start(PredefinedWallpapers.class).findViewById(R.id.recyclerPredefined);
        assertNotNull(markBitmap(list, 0));
    }

    @Test
    public void customiseOpensEachScreenAndLivePreviewSavesTypeZero() {
        context.getSharedPreferences("activity", 0).edit().putString("type", "1").commit();
        CustomiseWallpaper menu = start(CustomiseWallpaper.class);
        // Parallel arrays: buttons[i] must start screens[i].
        int[] buttons = {R.id.imgSetBackground, R.id.imgSetClockBack, R.id.imgSetClockHands, R.id.imgSetClockWidgets, R.id.btnSetClockPosition};
        Class<?>[] screens = {ChooseBackground.class, ChooseClockTicks.class, ChooseHands.class, ChooseWidgets.class, ClockPosition.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(menu));
        }
        menu.findViewById(R.id.imgLivePreview).performClick();
        // Live preview overwrites the "1" saved above with "0", the custom mode.
        assertEquals("0", saved("activity", "type"));
        assertLiveWallpaperIntent(shadowOf(menu).getNextStartedActivity());
    }

    /** Taps the third row: saves "3", moves the mark there, and the preview shows choice 3 at (x, y). */
    private void chooser(Class<? extends Activity> screen, int listId, int previewId, String file, String key,
                         int x, int y, String colour1, String colour3) {
        Activity activity = start(screen);
        RecyclerView list = activity.findViewById(listId);
        ImageView preview = activity.findViewById(previewId);
        assertEquals(3, list.getChildCount());
        assertEquals(View.VISIBLE, mark(list, 0).getVisibility());
        // Color.parseColor gives an opaque ARGB int, so getPixel must match it exactly, alpha
        // included.
        assertEquals(Color.parseColor(colour1), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y));

        // Position 2 is the third row, saved as "3" because the values are 1-based.
        tapRow(list, 2);
        assertEquals("3", saved(file, key));
        assertEquals(View.GONE, mark(list, 0).getVisibility());
        assertEquals(View.VISIBLE, mark(list, 2).getVisibility());
        assertEquals(Color.parseColor(colour3), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y));
    }

    @Test
    public void chooseBackground() {
        // Each chooser has its own list, preview, preference file and key, plus a pixel whose
        // colour differs between choices 1 and 3.
        chooser(ChooseBackground.class, R.id.recyclerChooseBackground, R.id.imgPreviewBG, "previewBG", "BG", 2, 2, "#FFCDD2", "#BBDEFB");
    }

    @Test
    public void chooseClockTicks() {
        chooser(ChooseClockTicks.class, R.id.recyclerChooseTicks, R.id.imgPreviewTicks, "previewTicks", "ticks", 15, 100, "#E53935", "#1E88E5");
    }

    @Test
    public void chooseHands() {
        chooser(ChooseHands.class, R.id.recyclerChooseHands, R.id.imgPreviewHands, "previewHands", "hands", 100, 50, "#FFD600", "#D500F9");
    }

    @Test
    public void chooseDateWidget() {
        chooser(ChooseWidgets.class, R.id.recyclerChooseWidgets, R.id.imgPreviewWidgets, "previewWidgets", "widgets", 100, 175, "#000000", "#0D47A1");
    }

    /** A back press on the Forward placement's fire-rate call shows the ad; the screen leaves once it is closed. */
    @Test
    public void choosersLeaveAfterTheBackAdWithoutDrawingARecycledPreview() {
        InterstitialAd.setFillForTests(true);
        // Raw Class array, since a generic array cannot be created; each screen starts with a
        // fresh activity but the same manager, which is not reset inside the loop.
        for (Class<? extends Activity> screen : new Class[]{ChooseBackground.class, ChooseClockTicks.class, ChooseHands.class, ChooseWidgets.class}) {
            Activity activity = start(screen);
            WebelinxAdManager.getInstance().showAd(context.getString(R.string.Forward));
            // Two Forward calls here make the back press's Forward call the third, Forward's
            // fire-rate call.
            WebelinxAdManager.getInstance().showAd(context.getString(R.string.Forward));
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            InterstitialAd.closeShownForTests();
            assertTrue(activity.isFinishing());
            View window = activity.getWindow().getDecorView();
            // Drawing the finished window must not throw; a Canvas throws when asked to draw a
            // recycled bitmap, so a preview recycled while still attached would fail here.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void adRowTakesNoTapAndShiftsTheRowsPastIt() {
        ChooseBackground screen = start(ChooseBackground.class);
        // The native ad adds a row at position 1, so the list now has four children.
        screen.onNativeLoaded(new TestNativeAd("Ad"));
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerChooseBackground);
        assertEquals(4, list.getChildCount());

        // Tapping the ad row must save nothing.
        tapRow(list, 1);
        assertNull(saved("previewBG", "BG"));
        // The choice that was at position 1 is now at 2 and still saves "2", so the saved value
        // counts choices, not rows.
        tapRow(list, 2);
        assertEquals("2", saved("previewBG", "BG"));
        assertEquals(View.VISIBLE, mark(list, 2).getVisibility());
    }

    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view; only the difference between down and move should
        // move the clock.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 200 + dy, 0));
    }

    @Test
    public void clockPositionDragsInsideTheScreenResetsSavesAndAsksBeforeLeavingUnsaved() {
        ClockPosition screen = start(ClockPosition.class);
        View clock = screen.findViewById(R.id.imgClockPreview);
        // Starting position before any drag; later values are traced from it.
        assertEquals(60f, clock.getX(), 0);
        assertEquals(135f, clock.getY(), 0);

        drag(clock, 30, 20);
        // 60 + 30 = 90 and 135 + 20 = 155.
        assertEquals(90f, clock.getX(), 0);
        assertEquals(155f, clock.getY(), 0);
        // A 200-pixel move to the right must leave x at 90 rather than take the clock off the
        // screen.
        drag(clock, 200, 0);
        assertEquals(90f, clock.getX(), 0);

        screen.findViewById(R.id.btnReset).performClick();
        // Reset puts the clock back to (60, 135).
        assertEquals(60f, clock.getX(), 0);
        assertEquals(135f, clock.getY(), 0);

        drag(clock, -40, 10);
        // After an unsaved move, back opens a dialog. No must close it and keep the screen; a
        // second back with Yes must finish it.
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bntNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bntYes).performClick();
        assertTrue(screen.isFinishing());

        screen = start(ClockPosition.class);
        drag(screen.findViewById(R.id.imgClockPreview), -40, 10);
        screen.findViewById(R.id.imgBack).performClick();
        // From (60, 135) the move by (-40, 10) gives (20, 145), and the back button saves it as
        // ints.
        assertEquals(20, context.getSharedPreferences("MY_PREF", 0).getInt("X", 0));
        assertEquals(145, context.getSharedPreferences("MY_PREF", 0).getInt("Y", 0));
        assertTrue(screen.isFinishing());

        screen = start(ClockPosition.class);
        // A fractional move gives (70.5, 135.5), and the back button must still finish the screen.
        drag(screen.findViewById(R.id.imgClockPreview), 10.5f, 0.5f);
        screen.findViewById(R.id.imgBack).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void assertTappableLink(TextView text) {
        // Non-empty URL spans plus LinkMovementMethod are what make a TextView's link open when
        // tapped.
        assertTrue(text.getUrls().length > 0);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void settingsFlipsDoubleTapOpensMoreAppsAndPrivacyPolicy() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.imgSetClockBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox checkBox = dialog.findViewById(R.id.cbxSettings);
        // The double-tap option starts checked when cbx has never been saved.
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        // Unchecking must write cbx false at once, before the dialog closes.
        assertFalse(context.getSharedPreferences("MY_PREF", 0).getBoolean("cbx", true));
        // Advances the looper 500 ms; the dialog must have closed itself within that time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        settings.findViewById(R.id.imgMoreApps).performClick();
        assertEquals(PromoWall.class.getName(), startedClass(settings));
        // Robolectric does not run the started intent, so the promo screen is built separately.
        PromoWall promo = start(PromoWall.class);
        assertTappableLink(promo.findViewById(R.id.txtPromoLink));
        promo.findViewById(R.id.imgBackPromo).performClick();
        assertTrue(promo.isFinishing());

        settings.findViewById(R.id.privacyPolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), startedClass(settings));
        PrivacyPolicyActivity policy = start(PrivacyPolicyActivity.class);
        assertTappableLink(policy.findViewById(R.id.txtPrivacyPolicyBody));
        assertTappableLink(policy.findViewById(R.id.txtPrivacyPolicyLink));

        // The back press must finish settings after the other screens were opened from it.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
