/*
 * Shows a layered preview of a clock face and lets the user pick a hand style from a vertical
 * list. Tapping a row stores its 1-based index under "hands" in the "previewHands" preferences,
 * then rebuilds the preview from four drawables chosen by the background, ticks, date-interface
 * and hands preferences. The "ADH" flag in the "native" preferences decides whether tapped
 * positions are shifted around a native ad row. It is reset to "0" on create and again on every
 * exit path. Ad-manager callbacks forward native ads to the adapter, and a closed interstitial
 * finishes the screen after the preview bitmap is released.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.content.Context;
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
import com.pelvolin.clock.wallpaper.adapter.HandsAdapter;

public class ChooseHands extends Activity implements WebelinxAdManager.AdManagerListener
{
    HandsAdapter mHandsAdapter;

    RecyclerView mRecyclerView;

    ImageView imgBack, imgPreview;

    TextView txtHands;

    /**
     * List index reserved for the native ad row, read from a string resource in onCreate; it only
     * matters while "ADH" reads 1.
     */
    int nativePosition = 0;

    /**
     * Composite preview shown in imgPreview; it is replaced on each rebuild and recycled before
     * the activity finishes.
     */
    Bitmap bmpOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hands);

        // Creates the ad manager only if none exists yet, so this screen can also be opened
        // without going through another screen first.
        if (WebelinxAdManager.getInstance() == null)
        {
            new WebelinxAdManager(getApplicationContext(), false);
        }

        txtHands = (TextView) findViewById(R.id.txtClockHands);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtHands.setTypeface(typeface);

        // parseInt throws if the resource text is not a plain integer, which would stop onCreate
        // here.
        nativePosition = Integer.parseInt(getString(R.string.native_hands_position));
        // Starts each visit with no ad row assumed, so taps map directly to item indexes until
        // something sets "ADH" to 1.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADH", "0").apply();

        mHandsAdapter = new HandsAdapter(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerChooseHands);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mHandsAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // With the ad row present, a tap on the ad itself is ignored and rows after it are
                // shifted back by one. For example, with nativePosition 3 a tap at position 5
                // calls OnItemClick(4), which stores "5".
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADH", "0")) == 1)
                {
                    if(position != nativePosition)
                    {
                        Log.e("TAG", String.valueOf(position) + " HANDS");
                        if (position < nativePosition)
                        {
                            OnItemClick(position);
                        }
                        else
                        {
                            OnItemClick(position-1);
                        }
                    }
                }
                else
                {
                    OnItemClick(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        imgPreview = (ImageView) findViewById(R.id.imgPreviewHands);

        imgBack = (ImageView) findViewById(R.id.imgBackHands);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SetUpBitmap();

        // The listener is registered last, after the adapter and preview exist, because the
        // native-ad callbacks use mHandsAdapter.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

    }

    private void OnItemClick(int pos)
    {
        // Stores pos+1 because drawable names are numbered from 1; pos 0 selects "hands_1_custom".
        getSharedPreferences("previewHands", MODE_PRIVATE).edit().putString("hands", String.valueOf(pos+1)).apply();
        SetUpBitmap();
        mHandsAdapter.Reset(pos);
    }

    /**
     * Every value defaults to "1" when unset, and parseInt throws outside the try if a stored
     * value is not numeric.
     */
    private void SetUpBitmap()
    {
        int diffBackgrounds = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
        int diffTicks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
        int diffHands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
        int diffWidgets = Integer.parseInt(getSharedPreferences("previewWidgets", MODE_PRIVATE).getString("widgets", "1"));


        Bitmap previewBackground = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + diffBackgrounds, "drawable", getPackageName()));

        Bitmap previewTicks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + diffTicks, "drawable", getPackageName()));

        Bitmap previewWidgets = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("date_interface_" + diffWidgets, "drawable", getPackageName()));

        Bitmap previewHands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + diffHands + "_custom", "drawable", getPackageName()));

        // A missing drawable leaves its bitmap null, and the resulting NullPointerException is
        // caught below; the user sees a toast instead of a preview. The canvas takes its size from
        // the date-interface image and its pixel format from the background image.
        try {
            //create a bitmap for the result
            bmpOverlay = Bitmap.createBitmap(previewWidgets.getWidth(), previewWidgets.getHeight(), previewBackground.getConfig());

            //create a canvas to draw the bitmaps on
            Canvas mCanvas = new Canvas(bmpOverlay);

            //draw the layers on top of each other
            mCanvas.drawBitmap(previewBackground, new Matrix(), null);
            // Draw order sets the stacking: ticks over background, then date interface, then hands
            // on top. Each layer is drawn at the origin without scaling.
            mCanvas.drawBitmap(previewTicks, new Matrix(), null);
            mCanvas.drawBitmap(previewWidgets, new Matrix(), null);
            mCanvas.drawBitmap(previewHands, new Matrix(), null);

            imgPreview.setImageBitmap(bmpOverlay);
        }
        catch (Exception e)
        {
            Log.e("BITMAP", "Exception = " + e);
            Toast.makeText(this, "Error occurred, please try again later", Toast.LENGTH_LONG).show();
        }

        // The source layers can be recycled once drawing is done, because their pixels have
        // already been copied into bmpOverlay.
        if (previewBackground != null && !previewBackground.isRecycled()) {
            previewBackground.recycle();
        }
        if (previewTicks != null && !previewTicks.isRecycled()) {
            previewTicks.recycle();
        }
        if (previewWidgets != null && !previewWidgets.isRecycled()) {
            previewWidgets.recycle();
        }
        if (previewHands != null && !previewHands.isRecycled()) {
            previewHands.recycle();
        }
    }

    public static interface ClickListener{
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches into item clicks by letting a GestureDetector recognise taps, and long
     * presses through its callback.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ClickListener clickListener){
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true on the
                    // finger-up of a single tap, which is the moment onClick fires.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && clickListener!=null){
                        clickListener.onLongClick(child,recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            try
            {
                View child = rv.findChildViewUnder(e.getX(),e.getY());
                // The detector only sees events whose point lies over a child, because the
                // condition checks child before calling it.
                if(child!=null && clickListener!=null && gestureDetector.onTouchEvent(e)){
                    clickListener.onClick(child,rv.getChildPosition(child));
                }
                // Returning false leaves the event with the RecyclerView, so scrolling keeps
                // working.
                return false;
            }
            catch(Throwable e1)
            {
                // Any error while handling a touch closes the screen with a short toast instead of
                // crashing.
                Toast.makeText(ChooseHands.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clears the ad manager's static foreground flag while the screen is paused; onResume sets
        // it again.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onBackPressed() {
        // Only when showAd returns false is the cleanup and finish done here; if an ad is shown,
        // onInterstitialClose does the same work later.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))) {
            if (bmpOverlay != null)
            {
                // Detaches the bitmap before recycling it, so the ImageView never draws a recycled
                // bitmap.
                imgPreview.setImageBitmap(null);
                bmpOverlay.recycle();
                bmpOverlay = null;
            }

            getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADH", "0").apply();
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
    public void onInterstitialClose(String placement) {
        // Repeats the back-press cleanup, because the screen is finished here after the
        // interstitial closes.
        if (bmpOverlay != null)
        {
            imgPreview.setImageBitmap(null);
            bmpOverlay.recycle();
            bmpOverlay = null;
        }

        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADH", "0").apply();
        finish();
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onNativeClicked() {
        // Delegates to the adapter, which owns the native ad row.
        mHandsAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        mHandsAdapter.onNativeLoaded(unifiedNativeAd);
    }

}
