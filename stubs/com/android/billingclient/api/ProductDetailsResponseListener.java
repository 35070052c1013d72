// Stand-in for Google Play Billing's ProductDetailsResponseListener (no Play Billing in this build):
// hears the product details a BillingClient.queryProductDetailsAsync found.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
