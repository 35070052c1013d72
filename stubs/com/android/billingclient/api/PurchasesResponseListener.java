// Stand-in for Google Play Billing's PurchasesResponseListener (no Play Billing in this build): hears
// the purchases a BillingClient.queryPurchasesAsync found.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
