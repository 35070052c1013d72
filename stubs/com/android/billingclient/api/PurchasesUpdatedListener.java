// Stand-in for Google Play Billing's PurchasesUpdatedListener (no Play Billing in this build): hears
// how a purchase flow ended. Here every flow ends unpaid, with a failing code and no purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
