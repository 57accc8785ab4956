/*
 * Shows a list of clock tick styles and previews the chosen one composited with the saved
 * background, hands and date overlay. Taps on list rows pass through RecyclerTouchListener to
 * OnItemClick, which saves the tick choice in the "previewTicks" preferences and rebuilds the
 * preview in SetUpBitmap. The "ADT" flag in the "native" preferences, cleared on create and on
 * every exit path, tells the tap handler whether a native ad row at nativePosition shifts later
 * positions. On back an interstitial may be shown first, and the screen then closes from
 * onInterstitialClose.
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
import com.pelvolin.clock.wallpaper.adapter.TicksAdapter;

public class ChooseClockTicks extends Activity implements WebelinxAdManager.AdManagerListener {
    RecyclerView mRecyclerView;
    TicksAdapter mTicksAdapter;
    ImageView imgPreview;
    ImageView imgBack;
    TextView txtClockTicks;
    /**
     * Composite preview shown in imgPreview, recycled when the screen closes.
     */
    Bitmap bmpOverlay;
    /**
     * List index of the native ad row, parsed from a string resource in onCreate.
     */
    int nativePosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_clock_ticks);
        // Creates the ad manager only when none exists yet.
        if (WebelinxAdManager.getInstance()==null){
            new WebelinxAdManager(getApplicationContext(), BuildConfig.DEBUG);
        }
        txtClockTicks = (TextView) findViewById(R.id.txtClockTick);
        Typeface face = Typeface.createFromAsset(getAssets(),getString(R.string.interface_font));
        txtClockTicks.setTypeface(face);
        nativePosition = Integer.parseInt(getString(R.string.native_ticks_position));
        SharedPreferences sharedPreferences = getSharedPreferences("native", MODE_PRIVATE);
        // Each visit starts with the ad-row flag off, so positions map straight to tick numbers
        // until the flag reads 1.
        sharedPreferences.edit().putString("ADT", "0").apply();
        mTicksAdapter = new TicksAdapter(this);
        mRecyclerView = (RecyclerView)findViewById( R.id.recyclerChooseTicks);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mTicksAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                SharedPreferences prefnative = getSharedPreferences("native", MODE_PRIVATE);
                // When the ad row is present, the row at nativePosition is ignored and rows past
                // it are shifted back by one; with nativePosition 2, tapping row 4 saves tick
                // style "4" (index 3).
                if (Integer.parseInt(prefnative.getString("ADT", "0"))==1){
                    if (position!=nativePosition){
                        Log.e("TAG",position+" TICK");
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

        imgPreview = (ImageView) findViewById(R.id.imgPreviewTicks);
        imgBack = (ImageView) findViewById(R.id.imgBackTicks);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Draws the preview from the already saved choices before the user taps anything.
        SetUpBitmap();
        if (WebelinxAdManager.getInstance()!=null){
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    /**
     * Saves the zero-based position as a one-based string, so position 0 selects drawable
     * ticks_c1, then redraws and tells the adapter which row is now selected.
     */
    private void OnItemClick(int position){
        SharedPreferences prefs = getSharedPreferences("previewTicks", MODE_PRIVATE);
        prefs.edit().putString("ticks", String.valueOf(position + 1)).apply();
        SetUpBitmap();
        mTicksAdapter.Reset(position);
    }

    /**
     * Builds drawable names from four one-based saved indices that default to "1", for example
     * "ticks_c2" or "date_interface_1", and looks each up by name in this package.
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
            // Output size comes from the date overlay and the pixel format from the background; a
            // null decode makes this or a drawBitmap call throw, which is caught and reported by a
            // toast.
            bmpOverlay = Bitmap.createBitmap(bmp3.getWidth(), bmp3.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            // Layers are drawn in order background, ticks, date overlay, hands at the origin
            // without scaling, so each covers the ones before it.
            canvas.drawBitmap(bmp1, new Matrix(), null);
            canvas.drawBitmap(bmp2, new Matrix(), null);
            canvas.drawBitmap(bmp3, new Matrix(), null);
            canvas.drawBitmap(bmp4, new Matrix(), null);
            imgPreview.setImageBitmap(bmpOverlay);
        }catch (Exception e){
            Log.e("BITMAP","Exception = "+e);
            Toast.makeText(this, "Error occurred, please try again later", Toast.LENGTH_LONG).show();
        }
        // The four source bitmaps are freed after drawing whether or not it succeeded, since only
        // bmpOverlay is kept.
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

    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here is what makes gestureDetector.onTouchEvent report a
                    // completed tap to onInterceptTouchEvent.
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
            // Any error during tap handling, including from the click callback, shows a toast and
            // closes the screen instead of crashing.
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            }catch (Throwable t){
                Toast.makeText(ChooseClockTicks.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                finish();
            }

            // Always false, so the list keeps its own scrolling and touch handling.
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
    protected void onResume() {
        super.onResume();
        // Static ad manager flag that is true while this screen is in the foreground and false
        // once it pauses.
        WebelinxAdManager.inApp=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp=false;
    }

    @Override
    public void onBackPressed() {
        // If showAd returns false no interstitial appeared, so cleanup and finish happen here;
        // otherwise they run later in onInterstitialClose.
        if (WebelinxAdManager.getInstance()!=null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))) {
            if (bmpOverlay!=null){
                // The image view is cleared first so it never draws the recycled bitmap.
                imgPreview.setImageBitmap(null);
                bmpOverlay.recycle();
                bmpOverlay=null;
            }
            SharedPreferences preferences = getSharedPreferences("native", Context.MODE_PRIVATE);
            // The ad-row flag is cleared only on the paths that actually close the screen.
            preferences.edit().putString("ADT", "0").apply();
            finish();
        }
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
        // Runs the same cleanup and flag reset as the direct path in onBackPressed, after the
        // interstitial is dismissed.
        if (bmpOverlay!=null){
            imgPreview.setImageBitmap(null);
            bmpOverlay.recycle();
            bmpOverlay=null;
        }
        SharedPreferences preferences = getSharedPreferences("native", Context.MODE_PRIVATE);
        preferences.edit().putString("ADT", "0").apply();
        finish();
    }

    @Override
    public void onNativeClicked() {
        // Forwards the native ad click to the adapter.
        mTicksAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        // Gives the loaded native ad to the adapter to display in the list.
        mTicksAdapter.onNativeLoaded(nativeAd);
    }
}
