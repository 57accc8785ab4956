/*
 * Settings screen with buttons that open the clock settings dialog, a more-apps target, the
 * privacy policy and a back action. BannerHolder holds a banner ad and mRelativeLayout holds a
 * native ad. Once the native ad loads it hides the banner, and a banner only shows itself if the
 * native container is not visible. onCreate builds the views and adds a first banner. Each
 * onResume either removes all ads, when the stored no-ads flag is true, or re-registers the
 * listener, requests a native ad and replaces the banner.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.helper.DialogSettings;
import com.pelvolin.clock.wallpaper.promotion.PromoWall;

public class SettingsActivity extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
    /**
     * BannerHolder hosts the banner AdView at child 0, and mRelativeLayout hosts the native ad
     * view.
     */
    RelativeLayout BannerHolder,mRelativeLayout;
    Button imgSettings, imgMoreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout fails to inflate, the method returns early, so initViews never looks up
        // views that do not exist.
        try{
            setContentView(R.layout.activity_setting);
        }catch (Exception exc){
            Toast.makeText(this, "Error occurred please try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViews();
        // Ad Listener
        new WebelinxAdManager(getApplicationContext(),false);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();

    }
    private void initViews() {
        imgMoreApps = (Button) findViewById(R.id.imgMoreApps);
        imgMoreApps.setOnClickListener(this);
        imgSettings = (Button) findViewById(R.id.imgSetClockBack);
        imgSettings.setOnClickListener(this);
        // Fonts
        Typeface customfont = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        imgMoreApps.setTypeface(customfont);
        imgSettings.setTypeface(customfont);
        // has_more_apps has these meanings: 0 hides the button, 1 opens PromoWall and 2 opens the
        // channel link (see onClick). Any other value shows the button but a tap does nothing.
        if(Integer.parseInt(getString(R.string.has_more_apps)) == 0){
            imgMoreApps.setVisibility(View.GONE);
        }else{
            imgMoreApps.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.privacyPolicy).setOnClickListener(this);
        mRelativeLayout = (RelativeLayout)findViewById(R.id.relativeNativeSmall);
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        findViewById(R.id.imgBackCustomise).setOnClickListener(this);

    }

    /**
     * Adds the manager's banner to BannerHolder when both the holder and a manager instance exist.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            // add banner ad
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBackCustomise:
                onBackPressed();
                break;
            case R.id.imgSetClockBack:
                new DialogSettings(SettingsActivity.this).show();
                break;
            case R.id.imgMoreApps:
                // A missing app for the channel link is caught and ignored, so the tap simply has
                // no effect.
                if(Integer.parseInt(getString(R.string.has_more_apps)) == 1){
                    startActivity(new Intent(SettingsActivity.this, PromoWall.class));
                }else if(Integer.parseInt(getString(R.string.has_more_apps)) == 2) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel))));
                    }catch (ActivityNotFoundException anfe){

                    }
                }
                break;
            case R.id.privacyPolicy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A shown back ad keeps the screen open until onInterstitialClose finishes it.
        if (WebelinxAdManager.getInstance() !=null && WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
            // Won't Finish
        } else finish();
    }

    @Override
    protected void onResume() {
        // An IllegalArgumentException from super.onResume is swallowed, so inApp and the ad
        // refresh still run.
        try {
            super.onResume();
        }catch (IllegalArgumentException iae){

        }
        WebelinxAdManager.inApp = true;
        restartAd();
    }


    private void restartAd(){
        // The preferences file name is the package name plus shared_pref_in_app_name, and the flag
        // key is no_ads_id. Since onResume follows onCreate, a true flag destroys the banner added
        // in onCreate and hides both ad containers.
        if(getSharedPreferences(getPackageName()+ getString(R.string.shared_pref_in_app_name), Activity.MODE_PRIVATE).getBoolean(getResources().getString(R.string.no_ads_id), false)){
            if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
                ((AdView)BannerHolder.getChildAt(0)).destroy();
                BannerHolder.setVisibility(View.GONE);
            }
            if (mRelativeLayout != null) {
                mRelativeLayout.setVisibility(View.GONE);
            }
        }else{
            // Ad Listener
            if (WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
                // The requested native ad arrives later through onNativeLoaded.
                WebelinxAdManager.getInstance().getNativeAd();
            }
            if (BannerHolder != null) {
                // The banner of onCreate or an earlier resume is released before a new one is added.
                if (BannerHolder.getChildCount() > 0) {
                    ((AdView) BannerHolder.getChildAt(0)).destroy();
                }
                // Clearing the holder keeps at most one banner in it, so child 0 is always the
                // current AdView.
                BannerHolder.removeAllViews();
                // add banner ad
                if (WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                } else {
                    BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
                    BannerHolder.removeAllViews();
                    if (WebelinxAdManager.getInstance() != null) {
                        BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        WebelinxAdManager.inApp = false;
    }
    @Override
    public void onInterstitialClose(String placement) {
        // Closing the back interstitial ends the screen, completing the deferred back press.
        finish();
    }

    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null){
            // A clicked native ad is replaced by requesting a new one.
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // A loaded ad replaces the banner. A null ad, or a missing container, leaves the native
        // container hidden.
        if (nativeAd != null && mRelativeLayout != null) {
            if (BannerHolder != null) {
                BannerHolder.setVisibility(View.GONE);
            }
            // inflate native ad
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.advanced_native_ad, null);

            // assign ad view
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            // Binding each child to its role lets the ad SDK track those views for clicks.
            adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            //Populate the Native Ad View
            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            // The ad is attached only after the text views are filled. removeAllViews then keeps
            // just the newest ad in the container.
            adView.setNativeAd(nativeAd);
            mRelativeLayout.removeAllViews();
            mRelativeLayout.setVisibility(View.VISIBLE);
            mRelativeLayout.addView(adView);
        } else {
            if (mRelativeLayout != null) {
                mRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This function reformats the provided text and returns a message to be displayed in the native
     * Ad Text Views.
     *
     * @param text       the text to be reformatted
     * @param lengthHint is the Numeric value which will determine the max text length to be displayed.
     * @return reformatted text in the form of a string.
     */
    public CharSequence reformatText(CharSequence text, int lengthHint) {
        CharSequence message = "";
        if (text != null) {
            // For example, a 40-character headline with lengthHint 30 becomes its first 30
            // characters plus "...", 33 in all. Text of exactly 30 characters is returned as it
            // is, and null gives an empty string.
            if (text.length() > lengthHint) {

                text = text.subSequence(0, lengthHint);
                message = text + "...";
            } else
                message = text;
        }
        return message;
    }

    @Override
    public void onBannerLoaded() {
        // The banner is not shown over a visible native ad, so the two never appear together
        // through this path.
        if (BannerHolder != null && mRelativeLayout != null && mRelativeLayout.getVisibility() != View.VISIBLE) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * After a click, an existing banner is destroyed and a fresh one is added in its place.
     */
    @Override
    public void onBannerClicked() {
        // Reload banner
        if (BannerHolder.getChildCount() > 0){
            ((AdView)BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
        // The banner AdView is destroyed when the screen goes away, the same way the other paths
        // destroy it before replacing it.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }
}
