// Stand-in for the Google Mobile Ads SDK's AdSize (no ad SDK in this build): a banner size in dp.
// The anchored adaptive size is the given width and 50 dp high (90 dp from a 728 dp width on).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed height; the SDK computes one.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
