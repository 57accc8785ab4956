/*
 * Shows a vertical list of predefined clock wallpapers. A tap stores the chosen wallpaper number
 * under "pClock" in the "predefinedClock" preferences and opens the system live-wallpaper preview
 * for MyWallpaper, or the generic chooser on older platforms. The "ADP" value in the "native"
 * preferences marks whether a native ad row sits in the list at nativePosition. The activity
 * resets that value to "0" on create and whenever it closes, and the tap handler reads it to turn
 * list positions into wallpaper numbers. Callbacks from WebelinxAdManager pass native ads to the
 * adapter and finish the activity after the back-press interstitial closes.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.adapter.PredefinedAdapter;

public class PredefinedWallpapers extends Activity implements WebelinxAdManager.AdManagerListener {
    PredefinedAdapter mPredefinedAdapter;
    RecyclerView mRecyclerView;
    ImageView imgBack;
    TextView txtPredefined;
    /**
     * List index of the native ad row, parsed from a string resource in onCreate; Integer.parseInt
     * throws if that resource is not a plain integer.
     */
    int nativePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined_wallpapers);

        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), false);
        }

        // Text View
        txtPredefined = (TextView) findViewById(R.id.txtPredefinde);
        Typeface customfont = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtPredefined.setTypeface(customfont);

        // get Native Ad Position
        nativePosition = Integer.parseInt(getString(R.string.native_predefined_position));

        // Native Ad Receiver
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADP", "0").apply();


        // Predefined wallpaper
        try {
            // ADP was just reset to "0", so taps map positions straight to wallpaper numbers until
            // the value is set to 1 again.
            mPredefinedAdapter = new PredefinedAdapter(this);
        } catch (Throwable e) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerPredefined);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mPredefinedAdapter);
        // Taps reach this handler through RecyclerTouchListener, which catches anything thrown
        // here, shows a toast and finishes the activity.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // With the ad row present, rows above it keep their number and rows below it shift
                // back by one. For example, with nativePosition 3, position 2 stores "3", position
                // 3 is ignored, and position 4 stores "4".
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADP", "0")) == 1) {
                    if (position != nativePosition) {
                        if (position < nativePosition) {
                            getSharedPreferences("predefinedClock", MODE_PRIVATE).edit().putString("pClock", String.valueOf(position + 1)).apply();
                        } else {
                            getSharedPreferences("predefinedClock", MODE_PRIVATE).edit().putString("pClock", String.valueOf(position)).apply();
                        }
                        // The adapter reloads its native ad before the preview screen opens.
                        mPredefinedAdapter.initNativeAd();
                        // ACTION_CHANGE_LIVE_WALLPAPER with a component extra needs API 16 (Jelly
                        // Bean) and opens a preview of that one wallpaper. Older platforms only
                        // get the generic live-wallpaper chooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            try {
                                final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                        new ComponentName(PredefinedWallpapers.this, MyWallpaper.class));
                                // The "type" flag is written before the launch, so it stays stored
                                // even when startActivity throws and the toast is shown instead.
                                getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "1").apply();
                                startActivity(intent);
                            } catch (Exception e) {

                                Log.e("ACTIVTYnotFOUND", "Live PreView");
                                Toast.makeText(PredefinedWallpapers.this, "Preview not available at this moment, please try again later", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            final Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                            getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "1").apply();
                            startActivity(intent);
                        }
                    }
                } else {
                    // With no ad row, numbers are 1-based, so position 0 stores "1". This branch
                    // has no catch of its own, so a failed launch ends up in
                    // RecyclerTouchListener's catch, which finishes the activity.
                    getSharedPreferences("predefinedClock", MODE_PRIVATE).edit().putString("pClock", String.valueOf(position + 1)).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(PredefinedWallpapers.this, MyWallpaper.class));
                        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "1").apply();
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "1").apply();
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Back Button
        imgBack = (ImageView) findViewById(R.id.imgBackPredefined);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Ad Listener
        if (WebelinxAdManager.getInstance() != null) {
            // Registers this activity so that banner, interstitial and native callbacks reach the
            // methods below.
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is re-initialised on every resume. inApp is set true here and false in
        // onPause, so it follows whether this screen is in the foreground.
        mPredefinedAdapter.Init();

        // Ad Management
        WebelinxAdManager.inApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad Management
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * If showAd returns true, an ad is shown and the activity stays open until onInterstitialClose
     * finishes it. Otherwise ADP is reset and the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (WebelinxAdManager.getInstance() != null) {
            if (WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                // Won't Finish
            } else {
                // Close Ads
                getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADP", "0").apply();

                System.gc();
                Runtime.getRuntime().gc();
                finish();
            }
        }
    }

    // Ad Manager Listener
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

    /**
     * Follows the same closing steps as onBackPressed, so a closed back ad ends the screen just as
     * a plain back press does.
     */
    @Override
    public void onInterstitialClose(String placement) {

        // Close Ads
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADP", "0").apply();

        System.gc();
        Runtime.getRuntime().gc();
        finish();
    }

    /**
     * Only non-null ads are forwarded, and only once the adapter exists, because the manager may
     * call back before or after the adapter is built.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        if (mPredefinedAdapter != null && nativeAd != null) {
            mPredefinedAdapter.onNativeLoaded(nativeAd);
        }
    }

    @Override
    public void onNativeClicked() {
        if (mPredefinedAdapter != null) {
            // After a native ad click the adapter re-runs initNativeAd, the same call made before
            // opening a preview.
            mPredefinedAdapter.initNativeAd();
        }
    }
    // RecyclerView Click Listener
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * Decides whether an intercepted touch event completes a single tap.
         */
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent return true for the
                    // tap-up event, which is the signal onInterceptTouchEvent uses to fire
                    // onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported through the detector's callback rather than the
                    // return value, using the row under the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // Because of short-circuit evaluation, the detector only sees events that land on
                // a row while a listener is set, so touches on empty space never count toward a
                // tap.
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            } catch (Throwable e1) {
                // Any Throwable from the click path, such as a failed preference parse or activity
                // launch, shows a toast and closes the screen.
                Toast.makeText(PredefinedWallpapers.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
            // Always returns false, so the RecyclerView keeps getting the events and can still
            // scroll.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
    // Click Interface
    public interface ClickListener {
        /**
         * Positions passed in are raw adapter positions, which still include the ad row.
         */
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
}
