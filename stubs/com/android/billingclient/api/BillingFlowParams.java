// Stand-in for Google Play Billing's BillingFlowParams (no Play Billing in this build): which product
// to buy, of which type ("subs" or "inapp"), and the offer's billing period ("P3D" for the trial
// offer, "P1Y" for the plain year; empty for an in-app product).
package com.android.billingclient.api;

public class BillingFlowParams {
    final String productId;
    final String productType;
    final String offerPeriod;

    private BillingFlowParams(String productId, String productType, String offerPeriod) {
        this.productId = productId;
        this.productType = productType;
        this.offerPeriod = offerPeriod;
    }

    /**
     * Play Billing builds these through a Builder instead.
     */
    public static BillingFlowParams forProduct(String productId, String productType, String offerPeriod) {
        return new BillingFlowParams(productId, productType, offerPeriod);
    }
}
