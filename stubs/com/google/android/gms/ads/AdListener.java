// Stand-in for Google Mobile Ads (not served on Maven Central): the listener the ad stand-ins report to.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Error code reported when no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    /** Reports that no ad fills, later on the main looper as the real SDK does. */
    static void postNoFill(final AdListener listener) {
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
