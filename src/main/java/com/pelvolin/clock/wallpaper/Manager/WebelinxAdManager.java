/*
 * Wraps Google Mobile Ads interstitials, banners and native ads, plus a Unity Ads video fallback,
 * behind a process-wide instance that reports events to a single AdManagerListener. Construction
 * reads the placement and fire-rate arrays and initializes Mobile Ads. It then either loads a
 * start interstitial, whose load or failure triggers initAllAds, or calls initAllAds directly.
 * initAllAds builds one interstitial per placement. showAd counts calls per placement and shows
 * only on the call that matches the fire rate, trying a Unity video when the interstitial is not
 * loaded. loadUnityExitAd supplies the activity that showUnityAd later passes to UnityAds.show.
 */
package com.pelvolin.clock.wallpaper.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelvolin.clock.wallpaper.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class WebelinxAdManager {
    /**
     * Set by the first constructor and cleared by exitApp, so getInstance returns null before
     * construction and after exit.
     */
    public static WebelinxAdManager instance;
    /**
     * Set true by the constructor; showStartAd, showAd, getNativeAd and showUnityAd do nothing
     * while it is false.
     */
    public static boolean inApp;
    /**
     * Holds the no-ads flag under the key from R.string.no_ads_id; the file name is the package
     * name plus a resource suffix.
     */
    private SharedPreferences inAppSharedPreferences;

    // =============================================================================================

    private List<InterstitialAd> amInterstitialAds;
    /**
     * Created on the first loadAMStartInterstitial call and reused afterwards; while null,
     * showStartAd returns false.
     */
    private InterstitialAd amStartInterstitialAd;
    private AdView amBanner;
    /**
     * One request reused for every placement load and for banners; getBanner rebuilds it if it is
     * null.
     */
    AdRequest adRequest;
    /**
     * First-in, first-out cache filled by receiveNativeForCache; getNativeAd takes from the front.
     */
    ArrayList<UnifiedNativeAd> arrayNativeAd;

    // =============================================================================================

    private Activity activityUnityAd;

    // =============================================================================================

    Context mContext;
    /**
     * interstitialIsShow stops showAd from counting while a placement interstitial is open and is
     * cleared in onAdClosed; isAllAdsInit makes initAllAds run its setup once.
     */
    boolean interstitialIsShow, isAllAdsInit;
    /**
     * True while a reload started from showAd or onAdClosed is pending; one flag is shared by all
     * placements.
     */
    boolean startedLoading = false;

    /**
     * Ad unit IDs, one per placement; a placement's index in this array, written as a decimal
     * string, is what showAd takes.
     */
    String[] placementsAM;
    /**
     * Parallel to placementsAM: each entry is parsed as an int giving how many showAd calls a
     * placement needs per show attempt.
     */
    String[] fireRates;

    // =============================================================================================

    private AdManagerListener adManagerListener;

    // =============================================================================================

    public interface AdManagerListener {
        /**
         * Only the start interstitial reports loads, under the StartAd string.
         */
        void onInterstitialLoaded(String placement);

        /**
         * Called for the start ad (StartAd string), placement interstitials (index as text) and
         * Unity videos (ExitAd or RewardVideo strings).
         */
        void onInterstitialShow(String placement);

        /**
         * Keys match onInterstitialShow, except that Unity only reports the default video's
         * finish, under ExitAd.
         */
        void onInterstitialClose(String placement);

        /**
         * Receives either a cached ad from getNativeAd or a freshly loaded one from
         * createNativeAd.
         */
        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();

        /**
         * The banner's ad listener calls these three methods without checking for null, so a
         * listener must be set before a banner is requested.
         */
        void onBannerLoaded();

        void onBannerClicked();

        void onBannerFailedToLoad();
    }

    // =============================================================================================

    int[] fireRateCounter;

    // =============================================================================================

    private UnityAdsListener unityAdsListener;

    // =============================================================================================

    public void setAdManagerListener(AdManagerListener listener) {
        adManagerListener = listener;
    }

    // =============================================================================================

    public WebelinxAdManager(Context context, boolean isStartAd) {
        // Only the first construction initializes; a later construction returns at once, leaving
        // instance pointing to the first object and the new object with default fields.
        if (instance != null) {
            return;
        }

        mContext = context;
        inAppSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + mContext.getResources().getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        isAllAdsInit = false;

        interstitialIsShow = false;
        adRequest = new AdRequest.Builder().build();
        // instance is published here, before the Mobile Ads setup and the resource reads that
        // follow.
        instance = this;
        arrayNativeAd = new ArrayList<>();

        // =============================================================================================

        try {
            // Mobile Ads is initialized only when the app ID resource is non-empty and the no-ads
            // flag is off; a missing resource is printed and construction continues.
            if (mContext.getString(R.string.AdMobAppID).length() > 0) {
                if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
                    MobileAds.initialize(mContext, mContext.getString(R.string.AdMobAppID));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // =============================================================================================

        placementsAM = context.getResources().getStringArray(R.array.interstitialArrayAM);
        fireRates = context.getResources().getStringArray(R.array.fireRate);

        // =============================================================================================

        inApp = true;

        // =============================================================================================

        unityAdsListener = new UnityAdsListener();

        // =============================================================================================

        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
            // With isStartAd, the placement interstitials wait until the start interstitial loads
            // or fails; otherwise they are set up at once. When the no-ads flag is on, nothing is
            // loaded.
            if (isStartAd) {
                loadAMStartInterstitial();
            } else {
                initAllAds();
            }
        }

    }

    // =============================================================================================

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    // =============================================================================================

    private void loadAMStartInterstitial() {
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
            AdRequest smartRequest = new AdRequest.Builder().build();
            // The listener is attached only on first creation, so repeated calls reuse the same ad
            // and just request another load.
            if (amStartInterstitialAd == null) {
                amStartInterstitialAd = new InterstitialAd(mContext);
                amStartInterstitialAd.setAdUnitId(mContext.getString(R.string.startAM));
                amStartInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.v("INTERSTITIAL_START_AM", "Closed");
                        if (adManagerListener != null) {
                            adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.StartAd));
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.v("INTERSTITIAL_START_AM", "Error: " + String.valueOf(i));
                        // A failed start ad still triggers initAllAds, so placements are set up
                        // either way; isAllAdsInit turns repeat calls into no-ops.
                        initAllAds();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.v("INTERSTITIAL_START_AM", "Loaded");
                        if (adManagerListener != null) {
                            adManagerListener.onInterstitialLoaded(mContext.getResources().getString(R.string.StartAd));
                        }
                        initAllAds();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (adManagerListener != null) {
                            Log.v("INTERSTITIAL_START_AM", "Opened");
                            adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.StartAd));
                        } else {
                            Log.v("INTERSTITIAL_START_AM", "Opened = null");
                        }

                    }
                });
            }

            // A NoClassDefFoundError from the ads library is swallowed, leaving the start ad
            // unloaded.
            try {
                if (!amStartInterstitialAd.isLoaded() || !amStartInterstitialAd.isLoading()) {
                    amStartInterstitialAd.loadAd(smartRequest);
                }
            } catch (NoClassDefFoundError ignored) {
            }
        }
    }

    /**
     * Builds one interstitial per placement with its counter at zero, then loads them all.
     * amInterstitialAds and fireRateCounter are both sized from placementsAM, so their indices
     * line up.
     */
    void initAllAds() {
        if (!isAllAdsInit) {
            isAllAdsInit = true;
            amInterstitialAds = new ArrayList<>();
            fireRateCounter = new int[placementsAM.length];

            for (int i = 0; i < placementsAM.length; i++) {
                amInterstitialAds.add(initAMInterstitial(placementsAM[i], i));
                fireRateCounter[i] = 0;
            }

            loadAds();
        }
    }

    /**
     * Walks placements by index; amInterstitialAds must already be filled by initAllAds.
     */
    void loadAds() {
        for (int i = 0; i < placementsAM.length; i++) {
            if (!amInterstitialAds.get(i).isLoaded() || !amInterstitialAds.get(i).isLoading()) {
                amInterstitialAds.get(i).loadAd(adRequest);
            }
        }
    }

    // #region Interstitial Ad
    public boolean showStartAd() {
        // Returns true only when the start interstitial exists, has finished loading and show was
        // called; interstitialIsShow is not consulted.
        boolean out = false;
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false) && inApp) {
            if (amStartInterstitialAd != null) {
                if (amStartInterstitialAd.isLoaded()) {
                    amStartInterstitialAd.show();
                    out = true;
                }
            }
        }
        return out;
    }

    /**
     * index is parsed with Integer.parseInt, so a non-numeric string throws NumberFormatException
     * and a number outside the arrays throws ArrayIndexOutOfBoundsException.
     */
    public boolean showAd(String index) {
        boolean out = false;

        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false) && inApp) {
            // Before setup has run, the call only triggers initAllAds and returns false without
            // counting.
            if (isAllAdsInit) {
                // While an interstitial is open, calls are neither counted nor shown.
                if (!interstitialIsShow) {
                    int placementID = Integer.parseInt(index);
                    // Fire-rate example: with fireRates[1] = "3", calls one and two return false,
                    // and call three resets the counter to 0 and tries to show, after which the
                    // cycle repeats. The test is equality, so the counter must hit the rate
                    // exactly.
                    fireRateCounter[placementID]++;
                    if (Integer.parseInt(fireRates[placementID]) == fireRateCounter[placementID]) {
                        fireRateCounter[placementID] = 0;

                        // The counter is reset even when nothing is ready, so the next show
                        // attempt comes only after another full cycle.
                        if (amInterstitialAds.get(placementID).isLoaded()) {
                            out = true;
                            interstitialIsShow = true;
                            amInterstitialAds.get(placementID).show();
                        } else {
                            // startedLoading limits these reloads to one at a time across all
                            // placements; it is reset when a load succeeds or fails and set again
                            // after a close.
                            if (startedLoading == false) {
                                startedLoading = true;
                                amInterstitialAds.get(placementID).loadAd(adRequest);
                            }
                            // When the placement is not ready, the Unity video is tried instead,
                            // and the return value reports whether it was shown.
                            if (!showUnityAd()) {
                                out = false;
                            } else {
                                out = true;
                            }
                        }
                    }
                }
            } else {
                initAllAds();
            }
        }

        return out;
    }

    /**
     * Each listener captures its placement index, which it reports as text and uses to reload the
     * same entry of amInterstitialAds after a close.
     */
    private InterstitialAd initAMInterstitial(String adID, int index) {
        // Create the InterstitialAd and set the adUnitId.
        InterstitialAd amInterstitialAd = new InterstitialAd(mContext);
        amInterstitialAd.setAdUnitId(adID);
        amInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.v("INTERSTITIAL_AM", "Opened");
                if (adManagerListener != null) {
                    adManagerListener.onInterstitialShow(String.valueOf(index));
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");
                startedLoading = false;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v("INTERSTITIAL_AM", "Failed");
                startedLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("INTERSTITIAL_AM", "Closed");
                // Clearing interstitialIsShow here lets showAd count calls again.
                interstitialIsShow = false;
                if (adManagerListener != null) {
                    adManagerListener.onInterstitialClose(String.valueOf(index));
                }
                // Reloads the closed placement so it has an ad ready for its next fire-rate turn.
                if (!amInterstitialAds.get(index).isLoading() || !amInterstitialAds.get(index).isLoaded()) {
                    startedLoading = true;
                    amInterstitialAds.get(index).loadAd(adRequest);
                }
            }
        });
        return amInterstitialAd;
    }

    // #endregion

    // #region Banner

    public AdView getBanner(Activity thisActivity) {
        // A new AdView is built on every call and kept in adView; when the no-ads flag is on, it
        // is returned without a size, unit or load.
        adView = new AdView(thisActivity);
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(thisActivity.getResources().getString(R.string.bannerAM));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdClicked();
                    Log.v("BANNER_AM", "Opened");
                    adManagerListener.onBannerClicked();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.v("BANNER_AM", "Failed Opened");
                    adManagerListener.onBannerFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("BANNER_AM", "Loaded");
                    // The flag is checked again at load time, so a flag set after the request
                    // suppresses this callback.
                    if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
                        adManagerListener.onBannerLoaded();
                    }
                }
            });

            if (adRequest != null) {
                adView.loadAd(adRequest);
            } else {
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            Log.v("BANNER", "Return Banner");
        }
        return adView;
    }

    private AdView adView;

    // #endregion

    // #region Native

    public void receiveNativeForCache(UnifiedNativeAd nativeAd) {
        // Adds with no flag check; getNativeAd will not hand out cached ads while the no-ads flag
        // is on.
        arrayNativeAd.add(nativeAd);
    }

    /**
     * Serves from the cache first; only when the cache is empty does it start a load, and that
     * result goes straight to onNativeLoaded instead of into the cache.
     */
    public void getNativeAd() {
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false) && inApp) {
            if (arrayNativeAd.isEmpty()) {
                Log.v("NATIVE_ADMOB", "Empty Array");
                createNativeAd();
            } else {
                Log.v("NATIVE_ADMOB", "Get one Native Ad");
                adManagerListener.onNativeLoaded(arrayNativeAd.remove(0));
            }
        }
    }

    private void createNativeAd() {
        // Each call builds a new loader for the nativeAM unit and requests one ad with AdChoices
        // in the top-right corner.
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.nativeAM));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The no-ads flag is checked again when the ad arrives, so a flag set during
                // loading drops the ad.
                if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
                    adManagerListener.onNativeLoaded(nativeAd);
                }
            }
        });
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adManagerListener.onNativeClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Load failures are only logged; the listener gets no callback.
                Log.v("NATIVE_ADMOB: ", String.valueOf(i));
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // #endregion

    // #region Unity

    public void loadUnityExitAd(Activity thisActivity) {
        // Stores the activity that showUnityAd later uses. Unity Ads is initialized only if it
        // isn't already, with this activity and the exitUnity resource string.
        activityUnityAd = thisActivity;
        if (unityAdsListener == null) {
            unityAdsListener = new UnityAdsListener();
        }

        if (!UnityAds.isInitialized()) {
            Log.v("UNITY_ADS", "isInitialized_Video");
            UnityAds.initialize(activityUnityAd, activityUnityAd.getResources().getString(R.string.exitUnity), unityAdsListener);
        }
    }

    public boolean showUnityAd() {
        boolean out = false;

        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false) && inApp) {
            // Shows only when the DefaultVideo placement is ready; otherwise it returns false
            // without requesting a load.
            if (UnityAds.isReady(mContext.getString(R.string.DefaultVideo))) {
                Log.v("UNITY_ADS", "isShow_Video");
                UnityAds.show(activityUnityAd, mContext.getString(R.string.DefaultVideo));
                out = true;
            }
        }

        return out;
    }

    /**
     * Maps Unity placement names to listener keys: DefaultVideo is reported as ExitAd, and
     * RewardVideo is reported under its own name, on start only.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {
            Log.v("UNITY_ADS", "Ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
            if (adManagerListener != null) {
                Log.v("UNITY_ADS", "Start");
                if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.DefaultVideo))) {
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.ExitAd));
                } else if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.RewardVideo))) {
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.RewardVideo));
                }
            }
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Only DefaultVideo finishes are forwarded, whatever the finish state.
            if (adManagerListener != null) {
                if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.DefaultVideo))) {
                    Log.v("UNITY_ADS", "Finish DefaultVideo");
                    adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.ExitAd));
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.v("UNITY_ADS", "Error: " + s);
        }
    }

    public void exitApp() {
        // Clears only the static reference; the next constructor call then builds a fresh manager,
        // while inApp and the Unity Ads state stay as they were.
        instance = null;
    }

    // #endregion
}
