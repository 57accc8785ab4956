/*
 * Home screen that sends button taps to the wallpaper, settings, purchase and privacy screens, and
 * saves the screen width and height in "MY_PREF" for other screens to read. It reaches the ad and
 * purchase managers only through their static getInstance methods, null-checking each call.
 * onResume rebuilds the banner and asks for a native ad unless the stored no-ads flag is set. The
 * ad callbacks then switch between the two, and a shown native ad hides the banner. Back press may
 * show an exit ad; closing it sets the "ExitAd" flag and calls onBackPressed again so the second
 * pass finishes, and onDestroy clears that flag.
 */
package com.pelvolin.clock.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.inapp.InAppManager;

public class MainScreen extends Activity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
	private ImageView imgSettings;

	/**
	 * BannerHolder is expected to hold the banner AdView as child 0, since several methods cast
	 * that child; mRelativeLayout hosts the inflated native ad view.
	 */
	RelativeLayout BannerHolder, mRelativeLayout;
	ImageLoader imageLoader;
	Button imgPredefined, imgCustomize, removeAdsBtn;
	UnifiedNativeAd nativeAd;
	Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout fails, the activity finishes and returns early, so Init never
		// looks up views that don't exist.
		try {
			setContentView(R.layout.activity_main_screen);
		} catch (Exception e) {
			Toast.makeText(MainScreen.this, "Error occurred please try again", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Init();
		initImageLoader();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_WIDTH", metrics.widthPixels).apply();
		// The usable height is saved first because getRealMetrics below overwrites the same
		// metrics object; on API 17 and up the stored height is the full display height, system
		// bars included.
		int displayHeight = metrics.heightPixels;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_HEIGHT", metrics.heightPixels).apply();
		} else {
			getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_HEIGHT", displayHeight).apply();
		}

		// The constructed object is not kept; later code reaches it only through getInstance.
		new WebelinxAdManager(getApplicationContext(), false);
		if (WebelinxAdManager.getInstance() != null)
			WebelinxAdManager.getInstance().setAdManagerListener(this);

		if (WebelinxAdManager.getInstance() != null)
			WebelinxAdManager.getInstance().loadUnityExitAd(this);

		// A purchase manager is created only when none exists yet, so an existing instance is
		// reused.
		if (InAppManager.getInstance() == null)
			new InAppManager(this, MainScreen.this);
		if (InAppManager.getInstance() != null)
			InAppManager.getInstance().setFinishedLoading(true);
	}

	private void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and the weak memory
		// cache lets the garbage collector reclaim cached bitmaps.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Must run after setContentView. removeAdsBtn gets its font here, but its click listener is
	 * attached or removed in restartAd according to the purchase state.
	 */
	private void Init() {
		BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeNativeSmall);
		tf = Typeface.createFromAsset(getAssets(), this.getString(R.string.interface_font));
		imgPredefined = (Button) findViewById(R.id.imgPredefined);
		imgPredefined.setOnClickListener(this);
		imgPredefined.setTypeface(tf);
		imgCustomize = (Button) findViewById(R.id.imgCustomize);
		imgCustomize.setOnClickListener(this);
		imgCustomize.setTypeface(tf);
		imgSettings = (ImageView) findViewById(R.id.imgSettings);
		imgSettings.setOnClickListener(this);
		removeAdsBtn = (Button) findViewById(R.id.removeAdsBtn);
		removeAdsBtn.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgPredefined:
				startActivity(new Intent(MainScreen.this, PredefinedWallpapers.class));
				break;
			case R.id.imgCustomize:
				startActivity(new Intent(MainScreen.this, CustomiseWallpaper.class));
				break;
			case R.id.imgSettings:
				startActivity(new Intent(MainScreen.this, SettingsActivity.class));
				break;
			case R.id.removeAdsBtn:
				if (InAppManager.getInstance() != null) {
					InAppManager.getInstance().beginPurchase(0);
				}
				break;
			case R.id.privacyPolicy:
				final Intent intentPrivacyPolicy = new Intent(MainScreen.this, PrivacyPolicyActivity.class);
				startActivity(intentPrivacyPolicy);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The flag is stored in a per-package ".Exit" preferences file. Once it is true, back
		// simply finishes; otherwise the screen finishes only when the ad manager reports that no
		// exit ad was shown.
		if (getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).getBoolean("ExitAd", false))
			finish();
		else {
			if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showUnityAd())
				finish();
		}
	}

	@Override
	protected void onResume() {
		// An IllegalArgumentException from super.onResume is swallowed so the flag and ad refresh
		// below still run.
		try {
			super.onResume();
		} catch (IllegalArgumentException e) {
		}
		// Static flag that is true only between onResume and onPause of this screen.
		WebelinxAdManager.inApp = true;
		restartAd();
	}

	private void restartAd() {
		// The no-ads flag defaults to false, so ads keep showing until a purchase has been
		// recorded under that key.
		final boolean noAds = getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), MODE_PRIVATE).getBoolean(getResources().getString(R.string.no_ads_id),
				false);
		if (noAds) {
			// With ads removed, any existing banner is destroyed before its holder is hidden, and
			// the remove-ads button loses its listener so it can't start a second purchase.
			if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
				final AdView mAdView = (AdView) BannerHolder.getChildAt(0);
				mAdView.destroy();
				BannerHolder.setVisibility(View.GONE);
			}
			if (mRelativeLayout != null)
				mRelativeLayout.setVisibility(View.GONE);
			if (removeAdsBtn != null) {
				removeAdsBtn.setVisibility(View.GONE);
				removeAdsBtn.setOnClickListener(null);
			}
		} else {
			if (removeAdsBtn != null)
				removeAdsBtn.setOnClickListener(this);
			if (WebelinxAdManager.getInstance() != null) {
				WebelinxAdManager.getInstance().setAdManagerListener(this);
				// The request is asynchronous; its result arrives in onNativeLoaded.
				WebelinxAdManager.getInstance().getNativeAd();
			}
			// onResume runs on every return, so the banner of an earlier one is released before a
			// new banner is added.
			if (BannerHolder != null) {
				if (BannerHolder.getChildCount() > 0)
					((AdView) BannerHolder.getChildAt(0)).destroy();
				BannerHolder.removeAllViews();
				if (WebelinxAdManager.getInstance() != null)
					BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainScreen.this));
				else {
					BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
					BannerHolder.removeAllViews();
					if (WebelinxAdManager.getInstance() != null)
						BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainScreen.this));
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebelinxAdManager.inApp = false;
	}

	public void onInterstitialLoaded(String tag) {

	}

	@Override
	public void onInterstitialClose(String tag) {
		// Only the interstitial whose tag matches the exit-ad string triggers exit; other tags are
		// ignored.
		if (tag.equalsIgnoreCase(getString(R.string.ExitAd))) {
			getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", true).apply();
			// Because the flag is now true, this second pass takes the finish branch.
			onBackPressed();
		}
	}

	@Override
	public void onInterstitialShow(String tag) {

	}

	@Override
	public void onNativeClicked() {
		// A click requests a replacement native ad, which onNativeLoaded then puts in place of the
		// clicked one.
		if (WebelinxAdManager.getInstance() != null)
			WebelinxAdManager.getInstance().getNativeAd();
	}

	@Override
	public void onNativeLoaded(UnifiedNativeAd ad) {
		nativeAd = ad;
		// A loaded native ad takes precedence, so the banner is hidden; a null ad only hides the
		// native container.
		if (nativeAd != null && mRelativeLayout != null) {
			if (BannerHolder != null)
				BannerHolder.setVisibility(View.GONE);
			// The view is inflated without a parent and is attached to mRelativeLayout after its
			// old children are removed.
			final UnifiedNativeAdView v = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.advanced_native_ad, null);
			v.setHeadlineView(v.findViewById(R.id.contentad_headline));
			v.setMediaView((MediaView) v.findViewById(R.id.contentad_image));
			v.setBodyView(v.findViewById(R.id.contentad_body));
			v.setCallToActionView(v.findViewById(R.id.contentad_call_to_action));
			// Populate the native ad view with the native ad assets.
			((TextView) v.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
			((TextView) v.getBodyView()).setText(reformatText(ad.getBody(), 90));
			((TextView) v.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));

			// setNativeAd is called after the asset views are registered and filled, so the
			// registered views are the ones bound to the ad.
			v.setNativeAd(ad);
			mRelativeLayout.removeAllViews();
			mRelativeLayout.setVisibility(View.VISIBLE);
			mRelativeLayout.addView(v);
		} else {
			if(mRelativeLayout != null)
			mRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Truncates to count characters plus an ellipsis. For example, a 35-character headline with
	 * count 30 becomes its first 30 characters followed by "..." (33 in total), text of exactly 30
	 * stays unchanged, and null becomes an empty string.
	 */
	public CharSequence reformatText(CharSequence text, int count) {
		if (text != null) {
			if (text.length() > count) {
				text = text.subSequence(0, count) + "...";
			}
		} else
			text = "";

		return text;
	}

	@Override
	public void onBannerClicked() {
		// A clicked banner is destroyed and replaced with a fresh one from the manager; nothing
		// happens if the holder is empty.
		if (BannerHolder.getChildCount() > 0) {
			final AdView mAdView = (AdView) BannerHolder.getChildAt(0);
			mAdView.destroy();
			BannerHolder.removeAllViews();
			if (WebelinxAdManager.getInstance() != null)
				BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(MainScreen.this));
		}
	}

	@Override
	public void onBannerLoaded() {
		// The banner is shown only while the native container is not visible, which keeps the
		// native ad's precedence set in onNativeLoaded.
		if (BannerHolder != null && mRelativeLayout != null && mRelativeLayout.getVisibility() != View.VISIBLE)
			BannerHolder.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBannerFailedToLoad() {
		if (BannerHolder != null)
			BannerHolder.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		Runtime.getRuntime().gc();
		// Resetting the flag means the next launch goes through the exit-ad path again on back
		// press.
		getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE).edit().putBoolean("ExitAd", false).apply();
		// The banner is destroyed here because onPause and onResume alone do not release the last
		// one added.
		if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
			final AdView mAdView = (AdView) BannerHolder.getChildAt(0);
			mAdView.destroy();
		}
		if (WebelinxAdManager.getInstance() != null)
			WebelinxAdManager.getInstance().exitApp();
		if (InAppManager.getInstance() != null)
			InAppManager.getInstance().destroy();
	}
}
