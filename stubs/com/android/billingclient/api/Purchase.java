// Stand-in for Google Play Billing's Purchase (no Play Billing in this build). Only
// BillingClient.recordPurchaseForTest makes one: nothing is ever bought here.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
