// Stand-in for Google Play Billing's BillingClientStateListener (no Play Billing in this build): hears
// the end of BillingClient.startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
