/*
 * Menu screen for customising the clock wallpaper. Most buttons start another activity
 * (ChooseBackground, ChooseClockTicks, ChooseHands, ChooseWidgets, ClockPosition), and one opens
 * the system live wallpaper preview for MyWallpaper. It registers itself as the shared ad
 * manager's listener in onCreate and again in onResume, because screens it opens, such as
 * ClockPosition, register themselves on the same manager. Leaving runs through showAd: the screen
 * finishes at once when no interstitial is shown, or in onInterstitialClose after one closes.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;

public class CustomiseWallpaper extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    RelativeLayout BannerHolder;
    Typeface tf;
    TextView txtCustomise;
    Button imgSetBackgroung;
    Button imgSetClockBg;
    Button imgSetClockHands;
    Button imgSetClocksWidgets;
    Button imgLivePreview;
    Button btnClockPosition;
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customise_wallpaper);
        // Creates the shared ad manager only when none exists.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);

        Init();

        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();
    }

    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Finds the title, the six buttons and the back arrow, gives the texts the asset font and
     * routes every click to onClick.
     */
    private void Init() {
        BannerHolder = findViewById(R.id.BannerHolder);
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtCustomise = findViewById(R.id.txtCustomise);
        txtCustomise.setTypeface(tf);

        imgSetBackgroung = findViewById(R.id.imgSetBackground);
        imgSetBackgroung.setOnClickListener(this);
        imgSetBackgroung.setTypeface(tf);

        imgSetClockBg = findViewById(R.id.imgSetClockBack);
        imgSetClockBg.setOnClickListener(this);
        imgSetClockBg.setTypeface(tf);

        imgSetClockHands = findViewById(R.id.imgSetClockHands);
        imgSetClockHands.setOnClickListener(this);
        imgSetClockHands.setTypeface(tf);

        imgSetClocksWidgets = findViewById(R.id.imgSetClockWidgets);
        imgSetClocksWidgets.setOnClickListener(this);
        imgSetClocksWidgets.setTypeface(tf);

        imgLivePreview = findViewById(R.id.imgLivePreview);
        imgLivePreview.setOnClickListener(this);
        imgLivePreview.setTypeface(tf);

        btnClockPosition = findViewById(R.id.btnSetClockPosition);
        btnClockPosition.setOnClickListener(this);
        btnClockPosition.setTypeface(tf);

        imgBack = findViewById(R.id.imgBackCustomise);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; each id matches one view wired in Init.
        switch (v.getId()) {
            case R.id.imgBackCustomise:
                onBackPressed();
                break;
            case R.id.imgSetBackground:
                Intent sbg = new Intent(CustomiseWallpaper.this, ChooseBackground.class);
                startActivity(sbg);
                break;
            case R.id.imgSetClockBack:
                Intent ict = new Intent(CustomiseWallpaper.this, ChooseClockTicks.class);
                startActivity(ict);
                break;

            case R.id.imgSetClockHands:
                Intent ich = new Intent(CustomiseWallpaper.this, ChooseHands.class);
                startActivity(ich);
                break;

            case R.id.imgSetClockWidgets:
                Intent icw = new Intent(CustomiseWallpaper.this, ChooseWidgets.class);
                startActivity(icw);
                break;

            case R.id.imgLivePreview:
                // From API 16 the system preview opens directly on MyWallpaper; older versions
                // only get the general live wallpaper chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Intent livePreview = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        livePreview.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, MyWallpaper.class));
                        // Stores "type" = "0" in the "activity" preferences before the wallpaper
                        // screen starts; the value is written even if startActivity then fails.
                        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                        startActivity(livePreview);
                    } catch (Exception activityNotFound) {
                        Log.e("ACTIVTYnotFOUND", "Live PreView");
                        Toast.makeText(this, "Preview not available at this moment, please try again later", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent chooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                    startActivity(chooserIntent);
                }
                break;
            case R.id.btnSetClockPosition:
                Intent setClockPosition = new Intent(CustomiseWallpaper.this, ClockPosition.class);
                startActivity(setClockPosition);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers for ad callbacks, because ClockPosition takes over the shared listener in
        // its onCreate. Without this, closing an interstitial here would not finish this screen.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        WebelinxAdManager.inApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests garbage collection once the screen ends, as on the back path; the runtime may
        // ignore the request.
        System.gc();
        Runtime.getRuntime().gc();
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly only when an ad manager exists and no interstitial was shown for the
        // Back placement; otherwise onInterstitialClose finishes.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onInterstitialLoaded(String pid) {

    }

    @Override
    public void onInterstitialShow(String pid) {

    }

    @Override
    public void onInterstitialClose(String pid) {
        // Runs after the interstitial from onBackPressed closes and ends the screen.
        System.gc();
        Runtime.getRuntime().gc();
        finish();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Passes native ads to the manager's cache; this screen shows none.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().receiveNativeForCache(unifiedNativeAd);
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // Swaps the clicked banner for a fresh one, destroying the old AdView first; child 0 must
        // be an AdView.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

    }

    @Override
    public void onBannerLoaded() {
        // Shows the banner strip only after an ad loads; a failed load hides it.
        if (BannerHolder != null) BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) BannerHolder.setVisibility(View.GONE);
    }
}
