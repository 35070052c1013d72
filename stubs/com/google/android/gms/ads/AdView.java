// Stand-in for the Google Mobile Ads SDK's AdView (no ad SDK in this build): a plain FrameLayout
// that keeps its size and unit. No ad server exists here, so every loadAd ends in the listener's
// onAdFailedToLoad (no fill), posted to the main looper: never inside loadAd, and to the listener
// set at delivery time. destroy() drops the pending answers.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No check that size and unit are set; the SDK throws if not.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (adListener != null)
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, LoadAdError.NO_SERVER));
        });
    }

    /** Nothing refreshes here, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
