package com.pelvolin.clock.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.inapp.InAppManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app's shared managers and the stand-ins' test switches live in statics that
 * outlast one test, so each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Context context;

    @Before
    public void freshProcess() {
        context = RuntimeEnvironment.getApplication();
        // Clearing these makes the next construction build anew. A leftover instance would carry
        // the last test's call counts and cached ads.
        WebelinxAdManager.instance = null;
        InAppManager.instance = null;
        // The defaults are no fill and no purchase. Tests that need either switch it on after this
        // runs.
        InterstitialAd.setFillForTests(false);
        BillingClient.setBoughtForTests(context.getString(R.string.no_ads_id), false);
    }

    /** A native ad of the test's own, handed in where the ad manager hands native ads. */
    protected static class TestNativeAd extends UnifiedNativeAd {
        final String headline;

        TestNativeAd(String headline) {
            this.headline = headline;
        }

        @Override
        public String getHeadline() {
            return headline;
        }

        @Override
        public String getBody() {
            return "Body";
        }

        @Override
        public String getCallToAction() {
            return "Install";
        }
    }

    /**
     * Runs everything queued on the main looper now. Posted loads and callbacks happen only when
     * this is called.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent off the queue, so each call sees a new one. It returns null
     * when nothing was started or the intent names no component.
     */
    protected static String startedClass(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
