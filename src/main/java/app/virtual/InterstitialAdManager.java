package app.virtual;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;

/**
 * Interstitial ads: one is loaded ahead and shown over the attached activity. The listener of a
 * shown ad hears its type when the ad is dismissed, unless cancel() came first. All on the main
 * thread.
 */
public class InterstitialAdManager {
    private static final InterstitialAdManager instance = new InterstitialAdManager();

    private Activity activity;
    private InterstitialAd ad;
    /**
     * Keeps a second request from starting while one is in flight.
     */
    private boolean loading;
    private OnDoneListener pendingListener;

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public boolean isAdLoaded() {
        return ad != null;
    }

    /** Starts a load unless an ad is loaded or loading; VIP users get none. */
    public void loadAd(Activity activity) {
        // VIP is checked only here, so an ad loaded before the user became VIP can still be shown.
        if (ad != null || loading || FaceApp.getInstance().isVip())
            return;
        loading = true;
        InterstitialAd.load(activity, activity.getString(R.string.ads_interstitial_unit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        loading = false;
                        ad = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Nothing retries here; the next loadAd starts a new request.
                        loading = false;
                        LogUtils.debug("InterstitialAdManager", "interstitial: " + loadAdError);
                    }
                });
    }

    /** Shows the loaded ad over the attached activity; on its dismissal the listener hears type. */
    public void showAd(String type, OnDoneListener listener) {
        // The field is cleared before showing, so each ad is shown once and the next loadAd may
        // fetch another.
        InterstitialAd shown = ad;
        ad = null;
        // A later showAd replaces this listener, so an earlier ad's dismissal then calls nothing.
        pendingListener = listener;
        shown.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The identity check ties the callback to its own listener, so cancel() or a later
                // showAd makes it do nothing.
                if (pendingListener == listener) {
                    pendingListener = null;
                    listener.onDone(type);
                }
            }
        });
        shown.show(activity);
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * The loaded ad is kept; destroy() drops it as well.
     */
    public void release() {
        activity = null;
    }

    /** The shown ad's listener will not be called. */
    public void cancel() {
        // An ad on screen stays there; only its listener is silenced.
        pendingListener = null;
    }

    /** Drops the loaded ad and the activity. */
    public void destroy() {
        cancel();
        ad = null;
        activity = null;
    }
}
