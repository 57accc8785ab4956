// Stand-in for Unity Ads (not served on Maven Central): it initialises, is never ready and shows
// nothing.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    private static boolean initialized;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INTERNAL_ERROR, SHOW_ERROR
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        // The listener is never called here.
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
