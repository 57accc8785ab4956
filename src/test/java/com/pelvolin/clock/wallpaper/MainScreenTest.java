/*
 * Builds the home screen and checks in one pass that it saves the screen size into MY_PREF, that
 * each of its three buttons starts the expected screen, and that back finishes it.
 */
package com.pelvolin.clock.wallpaper;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestCase {

    @Test
    public void homeScreenOpensItsThreeRoutesSavesTheScreenSizeAndLeavesOnBack() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();

        SharedPreferences prefs = context.getSharedPreferences("MY_PREF", 0);
        // WallpaperTest saves these same 320 and 470 as the size the home screen stores.
        assertEquals(320, prefs.getInt("SCREEN_WIDTH", 0));
        assertEquals(470, prefs.getInt("SCREEN_HEIGHT", 0));

        main.findViewById(R.id.imgPredefined).performClick();
        // startedClass pops the next started intent, so each check sees only the click just made.
        assertEquals(PredefinedWallpapers.class.getName(), startedClass(main));
        main.findViewById(R.id.imgCustomize).performClick();
        assertEquals(CustomiseWallpaper.class.getName(), startedClass(main));
        main.findViewById(R.id.imgSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(main));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
