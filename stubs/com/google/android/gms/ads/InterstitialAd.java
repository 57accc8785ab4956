// Stand-in for Google Mobile Ads (not served on Maven Central). By default no interstitial fills:
// each load reports a failure on the main looper and isLoaded() stays false. Only a test's own call
// to setFillForTests(true) makes loads fill; show() then reports opened, and closeShownForTests()
// dismisses the ad on screen, which reports closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean fill;
    private static InterstitialAd shown;

    private AdListener adListener;
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public static void setFillForTests(boolean fills) {
        fill = fills;
    }

    public static void closeShownForTests() {
        InterstitialAd ad = shown;
        shown = null;
        if (ad != null && ad.adListener != null) {
            ad.adListener.onAdClosed();
        }
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest adRequest) {
        if (!fill) {
            AdListener.postNoFill(adListener);
            return;
        }
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown = this;
            if (adListener != null) {
                // Opened is reported within show(); the real ad reports it once its screen
                // appears.
                adListener.onAdOpened();
            }
        }
    }
}
