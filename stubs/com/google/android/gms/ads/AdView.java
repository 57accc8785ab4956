// Stand-in for Google Mobile Ads (not served on Maven Central): a plain, empty banner view; no banner
// ever fills, so each load reports a failure to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored; the real loadAd requires a size.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(adListener);
    }

    public void destroy() {
        adListener = null;
    }
}
