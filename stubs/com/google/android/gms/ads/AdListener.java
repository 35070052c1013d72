// Stand-in for the Google Mobile Ads SDK's AdListener (no ad SDK in this build): the callbacks an
// AdView or AdLoader makes. Here only onAdFailedToLoad is ever called, as no ad server exists.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }
}
