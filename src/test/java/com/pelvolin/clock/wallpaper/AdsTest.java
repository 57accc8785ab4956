/*
 * Exercises the ad manager and the remove-ads purchase under Robolectric by building screens or a
 * WebelinxAdManager, flipping the interstitial-fill and bought test switches, and asserting what
 * is shown, handed out or finished. manager() builds the manager, attaches a NativeRecorder and
 * drains the main looper, so each test acts on a settled manager. After each closeShownForTests
 * the looper is drained again, so the close has been handled before the next showAd. Every test
 * depends on AppTestCase clearing the singletons and switches first, since they are statics that
 * outlast a test.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTestCase {

    /** Records the native ads the manager hands to its listener. */
    static class NativeRecorder implements WebelinxAdManager.AdManagerListener {
        /**
         * Keeps the ads in the order they arrived, so tests can check both order and emptiness.
         */
        final List<UnifiedNativeAd> received = new ArrayList<>();

        /**
         * The only callback that records anything; the rest are empty because no test here
         * inspects them.
         */
        public void onNativeLoaded(UnifiedNativeAd nativeAd) {
            received.add(nativeAd);
        }

        public void onInterstitialLoaded(String placement) {
        }

        public void onInterstitialShow(String placement) {
        }

        public void onInterstitialClose(String placement) {
        }

        public void onNativeClicked() {
        }

        public void onBannerLoaded() {
        }

        public void onBannerClicked() {
        }

        public void onBannerFailedToLoad() {
        }
    }

    /**
     * The file name is the package name plus the in-app resource string. It reads false when the
     * flag was never written.
     */
    private boolean noAds() {
        return context.getSharedPreferences(context.getPackageName() + context.getString(R.string.shared_pref_in_app_name), 0)
                .getBoolean(context.getString(R.string.no_ads_id), false);
    }

    private void setNoAds() {
        // commit() writes synchronously, so the flag is stored before the caller builds the
        // manager that reads it.
        context.getSharedPreferences(context.getPackageName() + context.getString(R.string.shared_pref_in_app_name), 0)
                .edit().putBoolean(context.getString(R.string.no_ads_id), true).commit();
    }

    private WebelinxAdManager manager(NativeRecorder listener) {
        // The new object is dropped; the test reaches it through getInstance(), and AppTestCase
        // has cleared that static before each test.
        new WebelinxAdManager(context, false);
        WebelinxAdManager.getInstance().setAdManagerListener(listener);
        // Lets anything the construction posted to the main looper run before the test starts
        // calling the manager.
        idle();
        return WebelinxAdManager.getInstance();
    }

    @Test
    public void removeAdsStaysUnpaidUntilBoughtThenSetsTheFlagAndHidesTheAds() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        idle();
        View button = main.findViewById(R.id.removeAdsBtn);
        // Clicked before the purchase is marked bought, the flag stays false and the button stays
        // visible.
        button.performClick();
        assertFalse(noAds());
        assertEquals(View.VISIBLE, button.getVisibility());

        // Marks the no-ads product as bought, so the next click is expected to succeed and toast
        // purchase_successful.
        BillingClient.setBoughtForTests(context.getString(R.string.no_ads_id), true);
        button.performClick();
        assertTrue(noAds());
        assertEquals(context.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());

        // A pause and resume makes the screen apply the stored flag; afterwards the button, the
        // banner holder and the small native view are all expected to be gone.
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.BannerHolder).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativeNativeSmall).getVisibility());
    }

    @Test
    public void interstitialShowsOnEveryFireRateCallCountedPerPlacement() {
        InterstitialAd.setFillForTests(true);
        WebelinxAdManager ads = manager(new NativeRecorder());
        String back = context.getString(R.string.Back), forward = context.getString(R.string.Forward);

        // Worked trace: Back shows on its 2nd and 4th calls, Forward on its 3rd. Calls to the
        // other placement in between do not advance a placement's count, because the counts are
        // kept per placement.
        assertFalse(ads.showAd(back));
        assertFalse(ads.showAd(forward));
        assertFalse(ads.showAd(forward));
        assertTrue(ads.showAd(back));
        // Closing the shown ad and draining the looper lets the close be handled before the next
        // show is tried.
        InterstitialAd.closeShownForTests();
        idle();
        assertTrue(ads.showAd(forward));
        InterstitialAd.closeShownForTests();
        idle();
        assertFalse(ads.showAd(back));
        assertTrue(ads.showAd(back));
    }

    /** Nothing fills at first; then Back's reload fills, and Forward must still get a reload of its own. */
    @Test
    public void aPlacementLoadsAgainAfterAnotherPlacementsReloadFilled() {
        WebelinxAdManager ads = manager(new NativeRecorder());
        // Fill is switched on only after the manager was built, so the loads started at
        // construction got nothing.
        InterstitialAd.setFillForTests(true);
        String back = context.getString(R.string.Back), forward = context.getString(R.string.Forward);
        // Back's second call is its fire-rate call; with nothing loaded it shows nothing, and the
        // idle lets Back's reload fill.
        ads.showAd(back);
        ads.showAd(back);
        idle();
        // Forward's third call is its first fire-rate call and is not asserted. After the idle,
        // Forward's sixth call is its next fire-rate call and must show.
        for (int i = 0; i < 3; i++)
            ads.showAd(forward);
        idle();
        ads.showAd(forward);
        ads.showAd(forward);
        assertTrue(ads.showAd(forward));
    }

    @Test
    public void homeAndSettingsHoldOneBannerHoweverOftenTheyResume() {
        for (Class<? extends Activity> screen : List.of(MainScreen.class, SettingsActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // A second resume must not add another banner, so the holder must have exactly one
            // child.
            controller.pause().resume();
            assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.BannerHolder)).getChildCount());
        }
    }

    @Test
    public void backPressThatShowsAnAdWaitsForItsDismissal() {
        InterstitialAd.setFillForTests(true);
        CustomiseWallpaper menu = Robolectric.buildActivity(CustomiseWallpaper.class).setup().get();
        idle();
        // One Back call now makes the back press's Back call the second, which the fire-rate test
        // shows is the one that shows.
        WebelinxAdManager.getInstance().showAd(context.getString(R.string.Back));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        // Finishing is checked with no idle, so the screen must finish within the close call
        // itself.
        InterstitialAd.closeShownForTests();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backPressWithoutFillLeavesAtOnce() {
        CustomiseWallpaper menu = Robolectric.buildActivity(CustomiseWallpaper.class).setup().get();
        idle();
        // Same count as the test above but without fill, so nothing shows and the back press must
        // finish the screen at once.
        WebelinxAdManager.getInstance().showAd(context.getString(R.string.Back));
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void noAdsFlagSilencesInterstitialsNativeAndUnity() {
        // Set before the manager is built, so the flag is in place from the first call.
        setNoAds();
        InterstitialAd.setFillForTests(true);
        NativeRecorder listener = new NativeRecorder();
        WebelinxAdManager ads = manager(listener);
        // A cached ad is given, so an empty listener below shows that the flag kept it back, not
        // that the cache was empty.
        ads.receiveNativeForCache(new TestNativeAd("cached"));
        // Three calls take in Back's fire-rate call (its second), so every chance to show is
        // covered.
        for (int i = 0; i < 3; i++)
            assertFalse(ads.showAd(context.getString(R.string.Back)));
        ads.getNativeAd();
        assertFalse(ads.showUnityAd());
        // Drains the looper so any posted native delivery would have reached the listener before
        // the check.
        idle();
        assertTrue(listener.received.isEmpty());
    }

    @Test
    public void cachedNativeAdsAreHandedOutOldestFirstBeforeANewLoad() {
        NativeRecorder listener = new NativeRecorder();
        WebelinxAdManager ads = manager(listener);
        UnifiedNativeAd first = new TestNativeAd("first"), second = new TestNativeAd("second");
        // Two ads go into the cache; three requests follow, so the third finds the cache empty.
        ads.receiveNativeForCache(first);
        ads.receiveNativeForCache(second);
        ads.getNativeAd();
        ads.getNativeAd();
        ads.getNativeAd();
        idle();
        // Only the two cached ads, first then second, are expected; nothing from the third request
        // has arrived by the idle.
        assertEquals(List.of(first, second), listener.received);
    }

    @Test
    public void homeScreenLeavesOnBackOnceTheExitVideoClosed() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        idle();
        // Calls the screen's close callback directly with the ExitAd placement, with no ad shown,
        // and expects the screen to finish.
        main.onInterstitialClose(context.getString(R.string.ExitAd));
        assertTrue(main.isFinishing());
    }
}
