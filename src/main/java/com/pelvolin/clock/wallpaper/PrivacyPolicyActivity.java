/*
 * Shows the privacy policy text with tappable links and ties the back key to the ad manager's
 * "Back" placement. The activity finishes when that ad closes, or straight away when no ad is
 * shown. inApp is true only between onResume and onPause.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Ad Listener
        new WebelinxAdManager(getApplicationContext(),false);
        // Here a new manager is constructed on every create, whereas PredefinedWallpapers builds
        // one only when getInstance() returns null.
        if (WebelinxAdManager.getInstance() != null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // TextView
        TextView txtBody = (TextView) findViewById(R.id.txtPrivacyPolicyBody);
        TextView txtLink = (TextView) findViewById(R.id.txtPrivacyPolicyLink);
        // LinkMovementMethod makes link spans in both text views respond to taps.
        txtBody.setMovementMethod(LinkMovementMethod.getInstance());
        txtLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {

        // A shown back ad defers finish() until onInterstitialClose.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
            // Won't Finish
        }else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    // Ad Listener
    @Override
    public void onBannerLoaded() {
    }

    @Override
    public void onBannerFailedToLoad() {
    }

    @Override
    public void onBannerClicked() {
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
    }

    @Override
    public void onNativeClicked() {
    }
}
