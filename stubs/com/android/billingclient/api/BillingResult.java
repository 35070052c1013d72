// Stand-in for Google Play Billing's BillingResult (no Play Billing in this build): the response
// code of a BillingClient call (see BillingClient.BillingResponseCode).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
