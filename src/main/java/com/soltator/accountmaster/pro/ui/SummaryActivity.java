/*
 * Shows a list of per-app open counts taken from FaceApp, or an empty-state image and text when
 * there are none, with an optional native ad below it. showNativeAd either takes a cached ad from
 * NativeAdManager or, through loadNativeAd, registers a listener and starts a load whose callback
 * re-enters showNativeAd. finish hands the shown ad back and clears the manager's listener, while
 * onDestroy drops the EventBus registration made in initViews. Back, the exit button and a
 * ClearCacheEvent all send the user home through MainActivity and close this screen.
 */
package com.soltator.accountmaster.pro.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.adapter.OpenCountRecyclerViewAdapter;
import com.soltator.accountmaster.pro.base.BaseActivity;
import com.soltator.accountmaster.pro.databinding.ActivitySummryBinding;
import com.soltator.accountmaster.pro.model.AppOpenCount;
import com.soltator.accountmaster.pro.model.ClearCacheEvent;
import com.soltator.accountmaster.pro.model.NativeBean;
import com.soltator.accountmaster.pro.utils.ItemOffsetDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import app.virtual.FeatureSwitchChecker;
import app.virtual.NativeAdListener;
import app.virtual.NativeAdManager;
import app.virtual.InterstitialAdManager;
import app.virtual.AppUtils;

public class SummaryActivity extends BaseActivity<ActivitySummryBinding> {

    public RecyclerView recyclerView;
    public ImageView emptyImage;
    public TextView emptyText;

    private OpenCountRecyclerViewAdapter adapter;
    /**
     * nativeAd is the ad on screen and nativeBean the manager entry it came from; releaseNativeAd
     * needs the bean's type to remove it.
     */
    private NativeAd nativeAd;
    private NativeBean nativeBean;
    private int retryCount = 0;
    private View bannerLoading;
    /**
     * Set once an ad is placed, so later load callbacks do not place a second one; reset only in
     * releaseNativeAd.
     */
    private boolean adShown = false;
    private AdView bannerAd;

    private void releaseNativeAd() {
        // The manager's ad and its state are only dropped if this screen took an ad. The
        // manager's listener is dropped and InterstitialAdManager cancelled and released in every
        // case.
        if (nativeAd != null && nativeBean != null) {
            NativeAdManager.getInstance().removeAd(nativeBean.getType());
            NativeAdManager.getInstance().reload();
            nativeAd = null;
            adShown = false;
        }
        NativeAdManager.getInstance().setListener(null);
        InterstitialAdManager.getInstance().cancel();
        InterstitialAdManager.getInstance().release();
    }

    private void showNativeAd() {
        // When the user is VIP or the native_summary switch is off, the ad area is hidden; when
        // only adShown is true, it returns and leaves the current ad visible. For example, a
        // non-VIP user with the switch on and an ad already shown fails the inner test and returns
        // at once.
        if (FaceApp.getInstance().isVip() || adShown || !FeatureSwitchChecker.isEnabled("native_summary")) {
            if (!(FaceApp.getInstance().isVip() || !FeatureSwitchChecker.isEnabled("native_summary"))) {
                return;
            }
            binding.adLayout.setVisibility(View.GONE);
            return;
        }
        binding.adLayout.setVisibility(View.VISIBLE);
        // A cached ad is placed into adContainer with the custom layout; with none cached,
        // loadNativeAd shows the loading view and waits for the listener.
        if (NativeAdManager.getInstance().hasAd()) {
            nativeBean = NativeAdManager.getInstance().getAd();
            nativeAd = nativeBean.getNativeAd();
            NativeAdManager.getInstance().showAd(this, "native_summary", nativeAd, R.layout.layout_custom_native_ad, binding.adContainer);
            bannerLoading.setVisibility(View.GONE);
            adShown = true;
        } else loadNativeAd();
    }

    @Override
    public void finish() {
        // Back, the exit button and ClearCacheEvent all call finish, so each of them releases the
        // ad here.
        super.finish();
        releaseNativeAd();
    }

    @Override
    public void initViews() {
        InterstitialAdManager.getInstance().attach(this);
        AppUtils.setStatusBarColor(this, R.color.colorAccent);
        // Registered here and unregistered in onDestroy, so onClearCacheEvent is delivered only
        // while the activity exists.
        EventBus.getDefault().register(this);
        recyclerView = binding.summaryRecyclerView;
        emptyImage = binding.summaryEmptyImage;
        emptyText = binding.summaryEmptyText;
        bannerLoading = findViewById(R.id.banner_loading);
        List<AppOpenCount> appOpenCounts = FaceApp.getAppOpenCounts();
        // A null or empty list shows the empty-state views, and the adapter is never created.
        if (appOpenCounts != null && appOpenCounts.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            adapter = new OpenCountRecyclerViewAdapter(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.space_1));
            recyclerView.setAdapter(adapter);

            adapter.setData(appOpenCounts);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        // Runs for both the list and the empty state, after the views are set.
        showNativeAd();
    }

    private void loadNativeAd() {
        bannerLoading.setVisibility(View.VISIBLE);
        // The manager keeps this listener and calls back into this activity until finish drops
        // it, so a load finishing after the screen closes shows nothing here.
        NativeAdManager.getInstance().setListener(new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Re-running the full check tests VIP, the switch and adShown again, and the ad is
                // then taken from the manager rather than from this callback's argument.
                SummaryActivity.this.showNativeAd();
            }
        });
        NativeAdManager.getInstance().loadAd();
    }


    @Override
    public ActivitySummryBinding createBinding(@NonNull @NotNull LayoutInflater layoutInflater) {
        return ActivitySummryBinding.inflate(layoutInflater);
    }

    @Override
    public void onBackPressed() {
        MainActivity.goHome(this);
        finish();
    }

    /**
     * Dispatches on view id and ignores unknown ids. The exit case finishes before going home, the
     * reverse order of onBackPressed.
     */
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.summary_bt_clear:
                SingleCacheClearActivity.start(this);
                break;
            case R.id.summary_bt_exit:
                finish();
                MainActivity.goHome(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded only when a banner view is held.
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) bannerAd.resume();
    }

    /**
     * A cache clear posted on the default bus sends this screen home and closes it;
     * ThreadMode.MAIN delivers the event on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearCacheEvent(ClearCacheEvent event) {
        MainActivity.goHome(this);
        finish();
    }

}
