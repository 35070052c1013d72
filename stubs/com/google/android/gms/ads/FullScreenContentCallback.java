// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (no ad SDK in this build): what
// a shown interstitial reports. No interstitial ever loads here, so it is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
