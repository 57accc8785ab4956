// Stand-in for Google Mobile Ads (not served on Maven Central): a native ad's assets.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
