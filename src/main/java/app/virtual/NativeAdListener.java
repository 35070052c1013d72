package app.virtual;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Provides callback methods to listen to for loading a {@link NativeAd}.
 */
public abstract class NativeAdListener {
    /**
     * Called when a native ad is loaded.
     */
    public void onNativeAdLoaded(NativeAd nativeAd) {
    }

    /**
     * Called when a native ad is dismissed.
     */
    public void onAdDismissed() {
        // Nothing to do.
    }
}
