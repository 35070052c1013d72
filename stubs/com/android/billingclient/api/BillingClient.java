// Stand-in for Google Play Billing's BillingClient (no Play Billing in this build). It answers
// unpaid: startConnection succeeds, product details queries find none, purchase queries find
// nothing, and every purchase flow ends with the purchase not made: the purchases listener hears
// BillingResponseCode.ERROR and no purchases. Every answer is posted to the main looper.
// Only a test's own call to recordPurchaseForTest records a purchase; purchase queries then report it.
// Likewise only a test's own call to recordProductForTest gives a product details query anything to find.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Purchases recorded by tests, by product type. */
    private static final Map<String, List<Purchase>> recorded = new HashMap<>();

    /** Products recorded by tests, by product id. */
    private static final Map<String, ProductDetails> products = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is unused: this client reaches no Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: records a purchase of productId ("inapp" or "subs") that later queries report. */
    public static void recordPurchaseForTest(String productId, String productType) {
        synchronized (recorded) {
            recorded.computeIfAbsent(productType, type -> new ArrayList<>()).add(new Purchase(productId));
        }
    }

    /**
     * For tests only: records a product with its formatted price that later product details
     * queries naming its id report. Nothing in the app calls this.
     */
    public static void recordProductForTest(String productId, String formattedPrice) {
        synchronized (products) {
            products.put(productId, new ProductDetails(productId, formattedPrice));
        }
    }

    /**
     * Ready at once and always OK; Play Billing's setup can fail or finish later.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * The product type is ignored, so an id is found for either type; Play Billing answers only
     * products of the given type.
     */
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            synchronized (products) {
                for (String id : productIds) {
                    if (products.containsKey(id))
                        found.add(products.get(id));
                }
            }
        }
        BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (ready) {
            synchronized (recorded) {
                purchases.addAll(recorded.getOrDefault(productType, Collections.emptyList()));
            }
        }
        BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /** The flow "opens" (OK) but no store exists, so it ends unpaid through the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        Log.i("BillingClient", "No store here: " + params.productType + " " + params.productId
                + " (" + params.offerPeriod + ") not bought");
        main.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
