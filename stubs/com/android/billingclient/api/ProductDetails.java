// Stand-in for Google Play Billing's ProductDetails (no Play Billing in this build): a product's id
// and formatted price. This BillingClient has no store, so it never answers any.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String formattedPrice;

    public ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }
}
