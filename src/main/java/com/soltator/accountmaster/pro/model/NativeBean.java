package com.soltator.accountmaster.pro.model;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded native ad and the type it was loaded for.
 */
public class NativeBean {
    private final String type;
    private final NativeAd nativeAd;

    public NativeBean(String type, NativeAd nativeAd) {
        // The ad is paired with the type string it was loaded for, and both are fixed once built.
        this.type = type;
        this.nativeAd = nativeAd;
    }

    public String getType() {
        return type;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
