/*
 * Shows a list of watch backgrounds and previews the chosen one composited with the currently
 * saved ticks, hands and date overlay. A tap on a list row goes through RecyclerTouchListener to
 * OnItemClick, which saves the choice in the "previewBG" preferences and rebuilds the preview in
 * SetUpBitmap. A "native" preference flag, reset on create and on back, tells the tap handler
 * whether a native ad row is inserted at nativePosition, so list positions can be mapped back to
 * background numbers. Leaving the screen may first show an interstitial ad, and then
 * onInterstitialClose does the cleanup and finish.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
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
import com.pelvolin.clock.wallpaper.adapter.BackgroundAdapter;

public class ChooseBackground extends Activity implements WebelinxAdManager.AdManagerListener{
    RecyclerView mRecyclerView;
    BackgroundAdapter mBackgroundAdapter;
    ImageView imgPreview;
    ImageView imgBack;
    TextView txtBackground;
    /**
     * Composite preview currently shown in imgPreview, kept so it can be recycled when the screen
     * closes.
     */
    Bitmap bmpOverlay;
    /**
     * List index of the native ad row, read from a string resource in onCreate.
     */
    int nativePosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_background);
        // Creates the ad manager only if none exists, so reopening the screen does not build a
        // second one.
        if (WebelinxAdManager.getInstance()==null){
            new WebelinxAdManager(getApplicationContext(), BuildConfig.DEBUG);
        }
        txtBackground = (TextView) findViewById(R.id.txtBackground);
        Typeface face = Typeface.createFromAsset(getAssets(),getString(R.string.interface_font));
        txtBackground.setTypeface(face);
        nativePosition = Integer.parseInt(getString(R.string.native_bg_position));
        SharedPreferences sharedPreferences = getSharedPreferences("native", MODE_PRIVATE);
        // Starts each visit assuming no native ad row is in the list, so taps map straight to
        // background numbers until the flag reads 1.
        sharedPreferences.edit().putString("ADB", "0").apply();
        mBackgroundAdapter = new BackgroundAdapter(this);
        mRecyclerView = (RecyclerView)findViewById( R.id.recyclerChooseBackground);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mBackgroundAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                SharedPreferences prefnative = getSharedPreferences("native", MODE_PRIVATE);
                // With the ad row present, rows after it are shifted down by one; for example with
                // nativePosition 3, tapping row 5 selects background index 4, saved as "5", and
                // tapping row 3 itself does nothing.
                if (Integer.parseInt(prefnative.getString("ADB", "0"))==1){
                    if (position!=nativePosition){
                        Log.e("TAG",position+" BG");
                        if (position<nativePosition){
                            OnItemClick(position);
                        }else{
                            position=position-1;
                            OnItemClick(position);
                        }
                    }
                }else{
                    OnItemClick(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        imgPreview = (ImageView) findViewById(R.id.imgPreviewBG);
        imgBack = (ImageView) findViewById(R.id.imgBackBG);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Draws the preview for the already saved selections before any tap.
        SetUpBitmap();
        if (WebelinxAdManager.getInstance()!=null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    /**
     * Stores the zero-based position as a one-based string, so position 0 loads drawable
     * watch_bg_1, then redraws the preview and lets the adapter mark the new row.
     */
    private void OnItemClick(int position){
        SharedPreferences prefs = getSharedPreferences("previewBG", MODE_PRIVATE);
        prefs.edit().putString("BG", String.valueOf(position + 1)).apply();
        SetUpBitmap();
        mBackgroundAdapter.Reset(position);
    }
    /**
     * Reads the four saved one-based indices, defaulting to "1", and turns each into a drawable
     * name such as "watch_bg_2" or "hands_3_custom" looked up by name in this package.
     */
    private void SetUpBitmap(){
        SharedPreferences prefs = getSharedPreferences("previewBG", MODE_PRIVATE);
        int pos = Integer.parseInt(prefs.getString("BG", "1"));
        prefs = getSharedPreferences("previewTicks", MODE_PRIVATE);
        int pos2 = Integer.parseInt(prefs.getString("ticks", "1"));
        prefs = getSharedPreferences("previewHands", MODE_PRIVATE);
        int pos3 = Integer.parseInt(prefs.getString("hands", "1"));
        prefs = getSharedPreferences("previewWidgets", MODE_PRIVATE);
        int pos4 = Integer.parseInt(prefs.getString("widgets", "1"));
        Bitmap bmp1 = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("watch_bg_"+pos,"drawable",getPackageName()));
        Bitmap bmp2 = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("ticks_c"+pos2,"drawable",getPackageName()));
        Bitmap bmp3 = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("date_interface_"+pos4,"drawable",getPackageName()));
        Bitmap bmp4 = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("hands_"+pos3+"_custom","drawable",getPackageName()));
        try {
            // The canvas takes its size from the date overlay and its pixel format from the
            // background; if any decode returned null, the call that uses it throws here and a
            // toast is shown instead.
            bmpOverlay = Bitmap.createBitmap(bmp3.getWidth(), bmp3.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            // Layers are drawn unscaled at the origin in order background, ticks, date overlay,
            // hands, so later layers cover earlier ones.
            canvas.drawBitmap(bmp1, new Matrix(), null);
            canvas.drawBitmap(bmp2, new Matrix(), null);
            canvas.drawBitmap(bmp3, new Matrix(), null);
            canvas.drawBitmap(bmp4, new Matrix(), null);
            imgPreview.setImageBitmap(bmpOverlay);
        }catch (Exception e){
            Log.e("BITMAP","Exception = "+e);
            Toast.makeText(this, "Error occurred, please try again later", Toast.LENGTH_LONG).show();
        }
        // The source bitmaps are only needed while drawing onto bmpOverlay, so they are freed
        // right away whether or not drawing succeeded.
        if (bmp1!=null){
            bmp1.recycle();
            bmp1=null;
        }
        if (bmp2!=null){
            bmp2.recycle();
            bmp2=null;
        }
        if (bmp3!=null){
            bmp3.recycle();
            bmp3=null;
        }
        if (bmp4!=null){
            bmp4.recycle();
            bmp4=null;
        }
    }
    /**
     * Turns raw touch events on the list into tap and long-press callbacks with the adapter
     * position of the touched row.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true marks a completed single tap, which is what makes
                    // gestureDetector.onTouchEvent report a click in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector, but onClick fires only when the detector reports
            // a single tap over a row.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Never intercepts, so the RecyclerView still scrolls and handles touches itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        // Clears the ad-row flag before leaving, so the next visit starts with direct position
        // mapping.
        SharedPreferences preferences = getSharedPreferences("native", Context.MODE_PRIVATE);
        preferences.edit().putString("ADB", "0").apply();
        // showAd returning false means no interstitial was shown, so the screen cleans up and
        // closes now; when it returns true, closing waits for onInterstitialClose.
        if (WebelinxAdManager.getInstance()!=null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))){
            if (bmpOverlay!=null){
                // The view is cleared before recycling so it never draws a recycled bitmap.
                imgPreview.setImageBitmap(null);
                bmpOverlay.recycle();
                bmpOverlay=null;
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static flag on the ad manager that is false while this screen is paused and true while
        // it is in the foreground.
        WebelinxAdManager.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp=true;
    }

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
        // Same cleanup as the direct path in onBackPressed, run once the interstitial shown on
        // back is dismissed.
        if (bmpOverlay!=null){
            Log.e("TAG","RECYCLER");
            imgPreview.setImageBitmap(null);
            bmpOverlay.recycle();
            bmpOverlay=null;
        }
        finish();
    }

    @Override
    public void onNativeClicked() {
        Log.e("NATIVE","CLICK CLICK");
        // Passes the native ad click on to the adapter.
        mBackgroundAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // Hands the loaded native ad to the adapter, which shows it in the list.
        mBackgroundAdapter.onNativeLoaded(nativeAd);
    }
}
