// Stand-in for the Google Mobile Ads SDK's older UnifiedNativeAd (no ad SDK in this build). The app
// only holds it as a type (CloneAppListAdapter.setNativeAd); nothing here makes one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
