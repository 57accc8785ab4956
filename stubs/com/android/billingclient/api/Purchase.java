// Stand-in for Play Billing (not served on Maven Central): a bought product.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    /** Only products that a test marked bought become purchases, so every one is purchased. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        // Made from the SKU here; real tokens are issued by Play.
        return "token-" + sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
