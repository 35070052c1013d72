package app.virtual;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.NativeBean;

/**
 * Native ads: one is loaded and kept until a screen that showed it removes it. The listener hears
 * onNativeAdLoaded when a load brings one. All on the main thread.
 */
public class NativeAdManager {
    /** The type every ad here is loaded for. */
    private static final String TYPE_NATIVE = "native";
    private static final NativeAdManager instance = new NativeAdManager();

    private NativeBean ad;
    private boolean loading;
    private NativeAdListener listener;

    public static NativeAdManager getInstance() {
        return instance;
    }

    public boolean hasAd() {
        return ad != null;
    }

    public NativeBean getAd() {
        return ad;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Starts a load unless an ad is kept or loading. */
    public void loadAd() {
        // The kept ad is released only through removeAd, so a second load never replaces it or
        // runs beside one in flight.
        if (ad != null || loading)
            return;
        loading = true;
        FaceApp app = FaceApp.getApp();
        new AdLoader.Builder(app, app.getString(R.string.ads_native_unit))
                .forNativeAd(nativeAd -> {
                    // Cleared in both the success and failure callbacks; otherwise no later load
                    // could start.
                    loading = false;
                    // Every load is kept under TYPE_NATIVE, so removeAd drops it only when given
                    // that type.
                    ad = new NativeBean(TYPE_NATIVE, nativeAd);
                    // The listener receives the raw NativeAd, not the NativeBean kept here.
                    if (listener != null)
                        listener.onNativeAdLoaded(nativeAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        LogUtils.debug("NativeAdManager", "native: " + loadAdError);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /** Drops the kept ad, whatever its type, and loads a fresh one. */
    public void reload() {
        if (ad != null)
            removeAd(ad.getType());
        loadAd();
    }

    public void removeAd(String type) {
        // A different type leaves the kept ad in place. After destroy, the NativeAd must not be
        // shown again.
        if (ad != null && ad.getType().equals(type)) {
            ad.getNativeAd().destroy();
            ad = null;
        }
    }

    /** Inflates layoutRes into the container, in place of what it held, and fills it from the ad. */
    public void showAd(Activity activity, String type, NativeAd nativeAd, int layoutRes, ViewGroup container) {
        // attachToRoot is false because the view is added only after the old content is cleared.
        View view = LayoutInflater.from(activity).inflate(layoutRes, container, false);
        ((TextView) view.findViewById(R.id.native_ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) view.findViewById(R.id.native_ad_body)).setText(nativeAd.getBody());
        ((TextView) view.findViewById(R.id.native_ad_action)).setText(nativeAd.getCallToAction());
        // Without an icon, the layout's own image stays as it is.
        if (nativeAd.getIcon() != null)
            ((ImageView) view.findViewById(R.id.native_ad_icon)).setImageDrawable(nativeAd.getIcon().getDrawable());
        container.removeAllViews();
        container.addView(view);
        // One event is logged for every show, including repeats of the same ad.
        AnalyticsTracker.get(activity).logEvent("Native_Show", "type", type);
    }
}
