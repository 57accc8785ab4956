// Stand-in for Play Billing (not served on Maven Central). It connects at once; no product is bought, so
// queryPurchases finds nothing and a purchase flow answers that the user cancelled. Only a test's
// own call to setBoughtForTests marks a product bought: then the flow reports it purchased and
// acknowledging it succeeds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private static final Set<String> bought = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void setBoughtForTests(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        } else {
            bought.remove(sku);
        }
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Calls back OK at once on the caller's thread; the real client connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Describes every requested product, even unknown ones, and answers synchronously, unlike the
     * real asynchronous query.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : bought) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    /**
     * No purchase screen opens: the listener hears the outcome before this returns, unlike the
     * real client, which reports it later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult result;
        if (bought.contains(sku)) {
            result = new BillingResult(BillingResponseCode.OK);
            listener.onPurchasesUpdated(result, Collections.singletonList(new Purchase(sku)));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            listener.onPurchasesUpdated(result, null);
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : queryPurchases(SkuType.INAPP).getPurchasesList()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }
}
