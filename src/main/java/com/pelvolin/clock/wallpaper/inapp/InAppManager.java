/*
 * Wraps the Play Billing client to sell a single in-app product and remember which products are
 * owned. The constructor stores itself in a static field, reads the product ID from resources and
 * starts connecting. When setup succeeds, it fetches that product's details asynchronously, loads
 * cached purchases synchronously, and reports the status to an optional listener. Purchases from
 * either the cache or a new billing flow go through updateSP, which records ownership per SKU in a
 * private preferences file and acknowledges completed purchases. beginPurchase works only after
 * product details have arrived, and destroy ends the connection and clears the static instance.
 */
package com.pelvolin.clock.wallpaper.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelvolin.clock.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage in app-purchase
 */

public class InAppManager {

    private Context mContext;
    private Activity mActivity;
    private BillingClient billingClient;
    private String removeAdsID;
    /**
     * Set by the constructor and cleared by destroy, so getInstance returns null before the first
     * construction and after destroy, and a second construction replaces it.
     */
    public static InAppManager instance;
    /**
     * Filled by the details query after setup and empty until that asynchronous response arrives,
     * so beginPurchase does nothing in the meantime.
     */
    private ArrayList<SkuDetails> skuDetailsArrayList;
    private boolean isBillingClientConnected;
    private SharedPreferences inAppSharedPreferences;
    /**
     * Gates the acknowledgement toasts and is false by default, so acknowledgements stay silent
     * until setFinishedLoading(true) is called.
     */
    private boolean finishedLoading;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private InAppConnectionListener inAppConnectionListener;

    public InAppManager(Context context, Activity activity) {
        instance = this;
        mContext = context;
        mActivity = activity;
        //mã removeAds
        removeAdsID = mContext.getResources().getString(R.string.no_ads_id);

        isBillingClientConnected = false;
        skuDetailsArrayList = new ArrayList<>();

        // The file name is the package name followed by a resource string, and entries are keyed
        // by SKU, with true meaning owned.
        inAppSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName()
                + mContext.getResources().getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (finishedLoading) {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.purchase_successful),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.purchase_unsuccessful),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        buildClient();
    }

    public void setInAppConnectionListener(InAppConnectionListener inAppConnectionListener) {
        this.inAppConnectionListener = inAppConnectionListener;
    }

    public interface InAppConnectionListener {
        void connectionStatus(boolean status);
    }

    public static InAppManager getInstance() {
        return instance;
    }

    private void buildClient() {
        // The library requires enablePendingPurchases before build(), and pending purchases reach
        // updateSP, which stores them as not owned.
        billingClient = BillingClient.newBuilder(mActivity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // A cancelled flow or any error leaves the stored flags untouched; only an OK
                // result that carries a list updates them.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for(Purchase p: purchases) {
                        updateSP(p);
                    }
                }
            }
        }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected = true;
                    // Details arrive later on their own callback, while the purchases query below
                    // returns at once from the local cache.
                    initSkuDetailsResponse();

                    queryPurchases();

                    if (inAppConnectionListener != null) {
                        inAppConnectionListener.connectionStatus(isBillingClientConnected);
                    }
                } else {
                    isBillingClientConnected = false;
                    if (inAppConnectionListener != null) {
                        inAppConnectionListener.connectionStatus(isBillingClientConnected);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes and the listener is told, and the isReady checks elsewhere
                // make later queries and purchases do nothing.
                isBillingClientConnected = false;
                if (inAppConnectionListener != null) {
                    inAppConnectionListener.connectionStatus(isBillingClientConnected);
                }
            }
        });
    }

    private void initSkuDetailsResponse() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        // Only one SKU is requested, so each successful response adds at most one entry.
        skuList.add(removeAdsID);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        if (billingClient != null && billingClient.isReady()) {
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) &&
                                    skuDetailsList != null) {
                                skuDetailsArrayList.addAll(skuDetailsList);
                            }
                        }
                    });
        }
    }

    private void queryPurchases() {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Only products present in the cached list are rewritten, so a SKU absent from it
                // keeps whatever flag was stored earlier.
                for (Purchase p : result.getPurchasesList()) {
                    updateSP(p);
                }
            }
        }
    }

    /**
     * position indexes the loaded details. For example, with one product loaded, 0 launches the
     * Play purchase screen, while 1, or any index before loading finishes, does nothing.
     */
    public void beginPurchase(int position) {
        if (skuDetailsArrayList != null && position < skuDetailsArrayList.size()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsArrayList.get(position)).build();
            if (billingClient != null && billingClient.isReady()) {
                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        }
    }

    private void updateSP(Purchase p) {
        // A PURCHASED item is stored as owned and acknowledged; any other state, such as pending,
        // is stored as not owned and is not acknowledged.
        if (p.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
            inAppSharedPreferences.edit().putBoolean(p.getSku(), true).apply();

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();
            // Every completed purchase must be acknowledged, or Play refunds it after a few days;
            // the result shows a toast only when finishedLoading is set.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener);
        } else {
            inAppSharedPreferences.edit().putBoolean(p.getSku(), false).apply();
        }
    }

    public ArrayList<SkuDetails> getSkuDetailsArrayList() {
        return skuDetailsArrayList;
    }

    public void setFinishedLoading(boolean finishedLoading) {
        this.finishedLoading = finishedLoading;
    }

    public void destroy() {
        // The client is ended and nulled only when it is ready, so a disconnected client keeps its
        // reference, while the static instance is cleared either way.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        instance = null;
    }
}
