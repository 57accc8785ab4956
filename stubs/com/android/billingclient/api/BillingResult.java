// Stand-in for Play Billing (not served on Maven Central): the answer to a billing call.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
