/*
 * Lets the user drag a composed clock image around the screen and stores its top-left corner as
 * "X" and "Y" in the "MY_PREF" preferences. onCreate decodes the saved background, ticks, widgets
 * and hands choices and scales them all by one factor that fits the background to the screen. It
 * then stacks the last three layers into one bitmap and places it at the saved position or at the
 * screen centre. A touch listener moves the image while it stays inside the screen. The back arrow
 * saves the position and leaves, while a plain back press with an unsaved change asks through an
 * exit dialog; leaving goes through the shared ad manager, whose interstitial close callback
 * finishes the screen.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.helper.DialogClickListener;
import com.pelvolin.clock.wallpaper.helper.DialogExit;

public class ClockPosition extends Activity implements DialogClickListener, WebelinxAdManager.AdManagerListener {
    ImageView imgClockPreview;
    ImageView imgBack;
    Button btnReset;
    /**
     * Offset from the finger's raw screen position to the image's top-left, set on ACTION_DOWN so
     * that a drag keeps the grab point under the finger.
     */
    int delX;
    int delY;
    RelativeLayout background;
    /**
     * Screen size in pixels, used as the drag bounds, for centring the image and for scaling the
     * wallpaper layers.
     */
    DisplayMetrics metrics;
    RelativeLayout BannerHolder;
    DialogExit dialogExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_position);
        // Creates the shared ad manager only when no instance exists yet; later code still checks
        // getInstance() for null before each use.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        BannerHolder = findViewById(R.id.BannerHolder);
        background = findViewById(R.id.activity_clock_position);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        TextView txtClockPosition = findViewById(R.id.txtClockPosition);
        txtClockPosition.setTypeface(tf);

        btnReset = findViewById(R.id.btnReset);
        btnReset.setTypeface(tf);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the image using its measured size, e.g. a screen 1080 wide and an image
                // 600 wide gives x = 540 - 300 = 240. Nothing is saved here; the position is
                // written only when the back arrow is pressed.
                imgClockPreview.setX((metrics.widthPixels / 2) - imgClockPreview.getWidth() / 2);
                imgClockPreview.setY(metrics.heightPixels / 2 - imgClockPreview.getHeight() / 2);
            }
        });

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the position, truncated to whole pixels, before onBackPressed runs, so the
                // comparison there finds it unchanged and leaves without the exit dialog.
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X", (int) imgClockPreview.getX()).apply();
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y", (int) imgClockPreview.getY()).apply();
                onBackPressed();
            }
        });

        imgClockPreview = findViewById(R.id.imgClockPreview);
        // A missing drawable makes decodeResource return null, and a non-numeric preference makes
        // parseInt throw; either failure, or running out of memory while decoding, ends the screen
        // with a toast.
        try {
            SetUpBitmap();
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }

        imgClockPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        // Example: an image at x 100 touched at raw x 150 gives delX = -50, so
                        // moving the finger to 400 puts the image at 350.
                        delX = (int) (imgClockPreview.getX() - event.getRawX());
                        delY = (int) (imgClockPreview.getY() - event.getRawY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Each axis moves only while the new corner stays strictly between 0 and
                        // the screen size minus the image size. Otherwise that axis keeps its last
                        // value, so the image stops at the edge instead of jumping.
                        if ((event.getRawX() + delX < metrics.widthPixels - imgClockPreview.getWidth()) && event.getRawX() + delX > 0)
                            imgClockPreview.setX(event.getRawX() + delX);

                        if ((event.getRawY() + delY < metrics.heightPixels - imgClockPreview.getHeight()) && event.getRawY() + delY > 0)
                            imgClockPreview.setY(event.getRawY() + delY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("TAG", String.valueOf(imgClockPreview.getX() + delX));
                }
                // Returning true consumes ACTION_DOWN, so the view keeps receiving the MOVE and UP
                // events of the same drag.
                return true;
            }
        });
        // Registers this activity for ad callbacks, so that an interstitial closing after a back
        // press finishes this screen.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();
    }

    /**
     * Adds the ad manager's banner to BannerHolder; nothing is added when no ad manager instance
     * exists.
     */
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


    private void SetUpBitmap() {
        Bitmap bmHands, bmWidgets, bmBG, bmTicks, overlay;
        // Each selection is stored as a string and parsed into the number of a drawable resource;
        // a missing entry falls back to "1".
        int selectedBG = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
        int selectedTicks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
        int selectedHands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
        int selectedWidgets = Integer.parseInt(getSharedPreferences("previewWidgets", MODE_PRIVATE).getString("widgets", "1"));
        bmBG = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + selectedBG, "drawable", getPackageName()));
        bmTicks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + selectedTicks, "drawable", getPackageName()));
        bmWidgets = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("date_interface_" + selectedWidgets, "drawable", getPackageName()));
        bmHands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + selectedHands + "_custom", "drawable", getPackageName()));


        // Every layer is scaled by the factor computed from the background.
        float zoom = CheckDimensions(bmBG.getWidth(), bmBG.getHeight(), metrics.widthPixels, metrics.heightPixels);

        // A factor of exactly 1 skips the copies; otherwise every layer is rescaled with sizes
        // truncated to whole pixels, e.g. 0.75 turns 1440 x 2560 into 1080 x 1920.
        if (zoom != 1.0f) {
            bmBG = Bitmap.createScaledBitmap(bmBG, (int) (bmBG.getWidth() * zoom), (int) (bmBG.getHeight() * zoom), true);
            bmTicks = Bitmap.createScaledBitmap(bmTicks, (int) (bmTicks.getWidth() * zoom), (int) (bmTicks.getHeight() * zoom), true);
            bmHands = Bitmap.createScaledBitmap(bmHands, (int) (bmHands.getWidth() * zoom), (int) (bmHands.getHeight() * zoom), true);
            bmWidgets = Bitmap.createScaledBitmap(bmWidgets, (int) (bmWidgets.getWidth() * zoom), (int) (bmWidgets.getHeight() * zoom), true);
        }


        // setBackground exists only from API 16, so on older versions the screen keeps the
        // background from its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            background.setBackground(new BitmapDrawable(bmBG));


        // The overlay takes the widgets layer's size. Ticks, widgets and hands are drawn at its
        // top-left in that order, so the hands end up on top and anything beyond the widgets'
        // bounds is cut off.
        overlay = Bitmap.createBitmap(bmWidgets.getWidth(), bmWidgets.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(bmTicks, new Matrix(), null);
        canvas.drawBitmap(bmWidgets, new Matrix(), null);
        canvas.drawBitmap(bmHands, new Matrix(), null);

        imgClockPreview.setImageBitmap(overlay);

        // With no saved position the overlay is centred, e.g. a screen 1920 high and an overlay
        // 800 high gives y = 960 - 400 = 560.
        int x = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (metrics.widthPixels / 2) - overlay.getWidth() / 2);
        int y = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", metrics.heightPixels / 2 - overlay.getHeight() / 2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placement uses margins with no translation, so getX and getY afterwards equal the saved
        // values and the unchanged check in onBackPressed holds until the user drags.
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        imgClockPreview.setLayoutParams(layoutParams);


        // The three layers are recycled once they are copied into the overlay; bmBG is kept
        // because the background drawable still draws it.
        bmTicks.recycle();
        bmWidgets.recycle();
        bmHands.recycle();
    }

    /**
     * When both sides are larger, or both smaller, than the screen, the larger ratio is used so
     * the image covers the screen, e.g. 500 x 1000 on 1080 x 1920 gives max(2.16, 1.92) = 2.16.
     * When only one side is larger, that side alone is fitted, e.g. 1200 x 1000 on 1080 x 1920
     * gives 0.9.
     */
    private float CheckDimensions(int bmp_width, int bmp_height, int screen_width, int screen_height) {
        float zoom;
        if (bmp_width >= screen_width && bmp_height >= screen_height)
            zoom = Math.max((float) screen_width / bmp_width, (float) screen_height / bmp_height);
        else if (bmp_width <= screen_width && bmp_height <= screen_height)
            zoom = Math.max((float) screen_width / bmp_width, (float) screen_height / bmp_height);
        else if (bmp_width > screen_width && bmp_height <= screen_height)
            zoom = (float) screen_width / bmp_width;
        else if (bmp_width <= screen_width && bmp_height > screen_height)
            zoom = (float) screen_height / bmp_height;
        else
            zoom = 1;
        return zoom;
    }

    @Override
    public void onBackPressed() {
        // The values are compared, in the whole pixels imgBack saves, with what it saved. With
        // nothing saved, the centred default is used. An unchanged position leaves without a dialog.
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", (metrics.widthPixels / 2) - imgClockPreview.getWidth() / 2) == (int) imgClockPreview.getX()
                && getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", metrics.heightPixels / 2 - imgClockPreview.getHeight() / 2) == (int) imgClockPreview.getY()) {

            // Finishes here only when an ad manager exists and showAd returns false; when an
            // interstitial is shown, onInterstitialClose finishes instead.
            if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Forward)))
                finish();
        } else {
            // The position changed without being saved, so the exit dialog decides, through
            // onDialogButtonClick.
            dialogExit = new DialogExit(this, this);
            dialogExit.show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Static flag on the ad manager telling whether one of the app's screens is in the
        // foreground; it is cleared on pause and set again in onResume.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }


    @Override
    public void onDialogButtonClick(View v) {
        switch (v.getId()) {
            case R.id.bntNo:
                dialogExit.dismiss();
                break;
            case R.id.bntYes:
                // Yes leaves without writing the dragged position, so the saved one stays in
                // effect, and it follows the same ad path as onBackPressed.
                dialogExit.dismiss();
                if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Forward)))
                    finish();
                break;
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
        // An interstitial started by the back logic or by the dialog ends this screen when it
        // closes.
        finish();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Hands a loaded native ad to the manager's cache; this screen shows none itself.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().receiveNativeForCache(unifiedNativeAd);
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a fresh one. The first child must be the AdView that
        // initBannerAM added, and it is destroyed before removal.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner area is shown only once an ad loads and is hidden when loading fails, so no
        // empty strip remains.
        if (BannerHolder != null) BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner's AdView when the screen ends.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }


}
