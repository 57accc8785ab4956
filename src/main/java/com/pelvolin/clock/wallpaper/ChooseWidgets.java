/*
 * Shows the same layered clock-face preview as the hand picker, but here the list chooses the date
 * interface. A tap stores the 1-based index under "widgets" in the "previewWidgets" preferences
 * and redraws the preview. The preview is built from the stored background, ticks, hands and
 * date-interface choices. The "ADW" flag in the "native" preferences marks whether a native ad row
 * sits at nativePosition, shifting later rows by one. The flag is cleared on create and on every
 * exit path. Ad-manager callbacks route native ads to WidgetAdapter, and they finish the screen
 * after an interstitial closes.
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
import com.pelvolin.clock.wallpaper.adapter.WidgetAdapter;

public class ChooseWidgets extends Activity implements WebelinxAdManager.AdManagerListener
{
    WidgetAdapter mWidgetAdapter;
    RecyclerView mRecyclerView;
    ImageView imgBack, imgPreview;
    TextView txtWidgets;
    /**
     * Row taken by the native ad, from the native_widgets_position resource; used only while "ADW"
     * is 1.
     */
    int nativePosition = 0;

    /**
     * Current composite preview; it is kept so it can be detached and recycled when the screen
     * closes.
     */
    Bitmap bmpOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_widgets);

        // Creates an ad manager on the application context only when no instance exists yet.
        if (WebelinxAdManager.getInstance() == null)
        {
            new WebelinxAdManager(getApplicationContext(), false);
        }

        txtWidgets = (TextView) findViewById(R.id.txtClockWidgets);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtWidgets.setTypeface(typeface);

        nativePosition = Integer.parseInt(getString(R.string.native_widgets_position));
        // A fresh visit assumes no ad row, so positions map one-to-one to items.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADW", "0").apply();

        mWidgetAdapter = new WidgetAdapter(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerChooseWidgets);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWidgetAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // When "ADW" is 1, a tap on the ad row does nothing and later rows are shifted
                // back by one. For example, with nativePosition 2 a tap at 2 is ignored, and a tap
                // at 4 selects pos 3, stored as "4".
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADW", "0")) == 1)
                {
                    if(position != nativePosition)
                    {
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

        imgPreview = (ImageView) findViewById(R.id.imgPreviewWidgets);

        imgBack = (ImageView) findViewById(R.id.imgBackWidget);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SetUpBitmap();

        // Registering the listener after the adapter is built keeps native-ad callbacks from
        // reaching a null adapter.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

    }

    private void OnItemClick(int pos)
    {
        // Stores pos+1, so pos 0 chooses drawable "date_interface_1".
        getSharedPreferences("previewWidgets", MODE_PRIVATE).edit().putString("widgets", String.valueOf(pos+1)).apply();
        SetUpBitmap();
        // Passes the item index, not the list position, so the adapter receives the shifted value
        // when an ad row is present.
        mWidgetAdapter.Reset(pos);
    }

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

        // The date-interface image fixes the output size, and the background fixes its config. A
        // null from any decode ends in the catch with a toast, leaving the previous preview in
        // place.
        try {
            //create a bitmap for the result
            bmpOverlay = Bitmap.createBitmap(previewWidgets.getWidth(), previewWidgets.getHeight(), previewBackground.getConfig());

            //create a canvas to draw the bitmaps on
            Canvas mCanvas = new Canvas(bmpOverlay);

            //draw the layers on top of each other
            mCanvas.drawBitmap(previewBackground, new Matrix(), null);
            // Later draws cover earlier ones, so hands end up above the date interface, ticks and
            // background.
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

        // Recycling the layers is safe after drawing, since bmpOverlay holds its own copy of the
        // pixels.
        if (previewBackground != null) {
            previewBackground.recycle();
        }
        if (previewTicks != null) {
            previewTicks.recycle();
        }
        if (previewWidgets != null) {
            previewWidgets.recycle();
        }
        if (previewHands != null) {
            previewHands.recycle();
        }
    }

    public static interface ClickListener{
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    /**
     * Each touch goes through the GestureDetector, which reports a tap as a click on the child
     * under the finger. Long presses go to onLongClick through onLongPress.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ClickListener clickListener){
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Makes the detector return true on a confirmed single tap, which triggers
                    // onClick in onInterceptTouchEvent.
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
                // getChildPosition gives the adapter position of the touched row; the ad shift is
                // applied later in the ClickListener.
                if(child!=null && clickListener!=null && gestureDetector.onTouchEvent(e)){
                    clickListener.onClick(child,rv.getChildPosition(child));
                }
                // Never intercepts, so the RecyclerView still scrolls and flings.
                return false;
            }
            catch(Throwable e1)
            {
                // Errors raised while handling touches are caught as Throwable, shown as a toast,
                // and end the activity.
                Toast.makeText(ChooseWidgets.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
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

        // Requests garbage collection after teardown, once the released preview bitmaps are no
        // longer referenced.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks the app as in the foreground for the ad manager while this screen is visible.
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onBackPressed() {
        // If showAd reports an ad was shown, the screen stays open until onInterstitialClose
        // finishes it.
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))) {
            if (bmpOverlay != null)
            {
                // Clearing the ImageView first avoids drawing a recycled bitmap.
                imgPreview.setImageBitmap(null);
                bmpOverlay.recycle();
                bmpOverlay = null;
            }

            getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADW", "0").apply();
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
        if (bmpOverlay != null)
        {
            imgPreview.setImageBitmap(null);
            bmpOverlay.recycle();
            bmpOverlay = null;
        }

        // Resets "ADW" so the next visit starts without the ad-row shift.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADW", "0").apply();
        finish();
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onNativeClicked() {
        mWidgetAdapter.initNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Hands the loaded native ad to the adapter, which places it in the list.
        mWidgetAdapter.onNativeLoaded(unifiedNativeAd);
    }

}
