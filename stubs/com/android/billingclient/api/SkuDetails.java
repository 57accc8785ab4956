// Stand-in for Play Billing (not served on Maven Central): a product that can be bought.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    String getSku() {
        return sku;
    }
}
