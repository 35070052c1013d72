package app.virtual;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.soltator.accountmaster.pro.FaceApp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play billing. The yearly subscription "vip_year" or the lifetime product "vip_lifetime"
 * makes the user VIP; only "vip_lifetime" makes a lifetime VIP. Both are recorded in FaceApp from
 * what the purchase queries report. The client answers on the main thread.
 */
public class BillingManager {
    private static final String VIP_YEAR = "vip_year";
    private static final String VIP_LIFETIME = "vip_lifetime";
    /**
     * Created on first use under the class lock of getInstance.
     */
    private static BillingManager instance;

    public interface BillingListener {
        void onBillingUnavailable();

        void onPurchaseFailed();
    }

    private final BillingClient client;
    /**
     * Filled by the details callbacks, so it may be partly filled until both answers arrive.
     */
    private final Map<String, ProductDetails> skuDetails = new ConcurrentHashMap<>();
    private BillingListener listener;
    /**
     * These hold the last known state of each product, and recordVip always sends both together.
     */
    private boolean subscribed;
    private boolean lifetime;

    public static synchronized BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    /** Connects, then loads the product details and queries both kinds of purchase. */
    private BillingManager() {
        client = BillingClient.newBuilder(FaceApp.getApp()).setListener(this::onPurchasesUpdated).build();
        // A listener set after the connection answered misses onBillingUnavailable.
        client.startConnection(result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                queryDetails(VIP_YEAR, BillingClient.ProductType.SUBS);
                queryDetails(VIP_LIFETIME, BillingClient.ProductType.INAPP);
                // Both kinds of purchase are asked for because either product makes VIP. Each
                // answer records on its own, so VIP can show before the second answer arrives.
                queryPurchases(BillingClient.ProductType.INAPP);
                queryPurchases(BillingClient.ProductType.SUBS);
            } else if (listener != null) {
                listener.onBillingUnavailable();
            }
        });
    }

    public void setOnIabListener(BillingListener listener) {
        this.listener = listener;
    }

    /** The loaded product details by product id. */
    public Map<String, ProductDetails> getSkuDetails() {
        return skuDetails;
    }

    /** The product's formatted price, null when its details are not loaded. */
    public String getPrice(String productId) {
        ProductDetails details = skuDetails.get(productId);
        return details == null ? null : details.getFormattedPrice();
    }

    /**
     * Opens the store's purchase flow for the product of type "subs" or "inapp", with the offer of
     * billing period trialPeriod. How it ended comes later to the purchases listener.
     */
    public BillingResult launchPurchase(Activity activity, String id, String type, String trialPeriod) {
        // The returned result only says whether the flow opened.
        return client.launchBillingFlow(activity, BillingFlowParams.forProduct(id, type, trialPeriod));
    }

    /** Asks for the purchases of type "inapp" or "subs" and records what they allow in FaceApp. */
    public void queryPurchases(String type) {
        client.queryPurchasesAsync(type, (result, purchases) -> {
            // A failed query keeps the earlier state rather than clearing VIP.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                return;
            // An answer replaces the state of its own kind, so a subscription no longer reported
            // clears subscribed.
            if (BillingClient.ProductType.INAPP.equals(type))
                lifetime = owns(purchases, VIP_LIFETIME);
            else
                subscribed = owns(purchases, VIP_YEAR);
            recordVip();
        });
    }

    private void queryDetails(String productId, String type) {
        // A product the store does not know yields an empty list and no entry.
        client.queryProductDetailsAsync(Collections.singletonList(productId), type, (result, detailsList) -> {
            for (ProductDetails details : detailsList)
                skuDetails.put(details.getProductId(), details);
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a null list goes to onPurchaseFailed, as does any other response such
        // as a cancel.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // OR keeps a product already owned. Only queryPurchases can clear it.
            lifetime |= owns(purchases, VIP_LIFETIME);
            subscribed |= owns(purchases, VIP_YEAR);
            recordVip();
        } else if (listener != null) {
            listener.onPurchaseFailed();
        }
    }

    private void recordVip() {
        // A lifetime purchase alone also makes the user VIP.
        FaceApp.getInstance().setVip(subscribed || lifetime, lifetime);
    }

    private static boolean owns(List<Purchase> purchases, String productId) {
        for (Purchase purchase : purchases) {
            // A purchase can list several products.
            if (purchase.getProducts().contains(productId))
                return true;
        }
        return false;
    }
}
