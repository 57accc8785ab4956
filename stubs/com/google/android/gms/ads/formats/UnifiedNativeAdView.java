// Stand-in for Google Mobile Ads (not served on Maven Central): a plain view that holds a native ad
// and the views showing its assets.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setMediaView(MediaView view) {
    }

    /**
     * Ignored; the real view tracks this ad's clicks and impressions.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
