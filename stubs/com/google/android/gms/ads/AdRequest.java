// Stand-in for the Google Mobile Ads SDK's AdRequest (no ad SDK in this build). It carries nothing:
// every load made with it ends in a no-fill failure (see AdView, AdLoader, InterstitialAd).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
