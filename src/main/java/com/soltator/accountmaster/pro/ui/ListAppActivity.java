/*
 * Lists the apps a user can clone, clones the one tapped, and shows a banner ad below the list.
 * initViews sets up the list and starts loadAppData, which fetches apps through AppDataStore in
 * the background and passes them to onAppsLoaded. A tap goes through cloneAppInfo, which installs
 * the clone through VirtualAppManager, saves or updates its record, and hands the result to
 * onCloneResult. On success that step either shows an interstitial, whose callback finishes the
 * screen, or finishes right away. The banner moves through three ad views in turn, trying each one
 * up to three times.
 */
package com.soltator.accountmaster.pro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.adapter.AppListAdapter;
import com.soltator.accountmaster.pro.base.BaseActivity;
import com.soltator.accountmaster.pro.databinding.ActivityAppListBinding;
import com.soltator.accountmaster.pro.model.DirectlyAddEvent;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.soltator.accountmaster.pro.model.ReloadDataEvent;
import com.soltator.accountmaster.pro.service.NotificationService;
import com.soltator.accountmaster.pro.utils.ItemOffsetDecoration;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import app.virtual.AppDataStore;
import app.virtual.AbTestHelper;
import app.virtual.FeatureSwitchChecker;
import app.virtual.OnDoneListener;
import app.virtual.PrefsHelper;
import app.virtual.InterstitialAdManager;
import app.virtual.ToastUtils;
import app.virtual.VirtualAppManager;
import app.virtual.BackgroundTaskRunner;
import app.virtual.AppUtils;

/**
 * Acts as its adapter's click listener, so every tap on a row arrives at onAppClick with the row
 * position and its MultiInfo.
 */
public class ListAppActivity extends BaseActivity<ActivityAppListBinding> implements AppListAdapter.AppClickListener {
    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private ProgressBar progressBar;
    /**
     * True while a load started by loadAppData is still pending, so onResume does not start a
     * second load over it.
     */
    private boolean loading = false;

    // 第一个广告
    private AdView bannerAdView;
    /**
     * Counts failed loads of the first banner; at 3 the chain moves on to the second ad view.
     */
    private int bannerRetryCount = 0;

    // 第二个广告
    private AdView secondaryAdView;
    /**
     * Counts failed loads of the second ad view; at 3 the chain moves on to the third.
     */
    private int secondaryRetryCount = 0;

    // 第三个广告
    private AdView tertiaryAdView;
    /**
     * Counts failed loads of the third ad view; after 3 no further retry is made.
     */
    private int tertiaryRetryCount = 0;

    @Override
    public ActivityAppListBinding createBinding(@NonNull @NotNull LayoutInflater inflater) {
        return ActivityAppListBinding.inflate(inflater);
    }

    @Override
    public void finish() {
        // Cancels and releases the shared interstitial before the activity closes, so it holds no
        // reference to this screen afterward.
        InterstitialAdManager.getInstance().cancel();
        InterstitialAdManager.getInstance().release();
        super.finish();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ListAppActivity.class);
        // Opens the screen for a result with request code 5, which the caller must match in
        // onActivityResult.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
    }

    @Override
    public void initViews() {
        AppUtils.setStatusBarColor(this, R.color.colorAccent);
        InterstitialAdManager.getInstance().attach(this);

        setupToolbar();

        recyclerView = findViewById(R.id.select_app_recycler_view);
        progressBar = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.space_1);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new AppListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setAppClickListener(this);

        // Marks the stored data as changed before the first load.
        PrefsHelper.setDataChanged(true);
        loadAppData();

        // The ad area is hidden for VIP users or when the "banner_add" switch is off, and in those
        // cases no ad view is ever created.
        if (FaceApp.getInstance().isVip() || !FeatureSwitchChecker.isEnabled("banner_add")) {
            binding.adLayout.setVisibility(View.GONE);
        } else {
            loadBannerAd();
        }
    }

    /**
     * 加载第一个 Banner 广告
     */
    private void loadBannerAd() {
        // Resets the count so each call starts with three fresh attempts.
        bannerRetryCount = 0;
        binding.adLayout.setVisibility(View.VISIBLE);

        // The view and its listener are built only once, so a repeat call only sends a new
        // request.
        if (bannerAdView == null) {
            bannerAdView = new AdView(this);
            // The banner width is the screen width less 24 dp of margin, in pixels; createAdSize
            // turns it into dp.
            int adWidth = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 24.0f);
            AdSize adSize = createAdSize(adWidth);
            bannerAdView.setAdSize(adSize);
            bannerAdView.setAdUnitId(getString(R.string.ad_mob_app_list_banner));

            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Each failure retries with the same view until the count reaches 3, then
                    // hands off to the second ad view.
                    bannerRetryCount++;

                    if (bannerRetryCount < 3) {
                        // 第一个广告加载失败，重新加载
                        bannerAdView.loadAd(new AdRequest.Builder().build());
                    } else {
                        // 3次后加载第二个广告
                        loadSecondaryAd();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Each success replaces whatever is in the container, so only the last loaded
                    // view is shown.
                    binding.adLoading.setVisibility(View.GONE);
                    binding.adContainer.removeAllViews();
                    binding.adContainer.addView(bannerAdView);
                }
            });
        }
        bannerAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 加载第二个广告
     */
    private void loadSecondaryAd() {
        // Same retry chain as the first banner, but it falls through to loadTertiaryAd after three
        // failures.
        secondaryRetryCount = 0;

        if (secondaryAdView == null) {
            secondaryAdView = new AdView(this);
            int adWidth = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 24.0f);
            AdSize adSize = createAdSize(adWidth);
            secondaryAdView.setAdSize(adSize);
            secondaryAdView.setAdUnitId("YOUR_SECONDARY_BANNER_AD_UNIT_ID");

            secondaryAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    secondaryRetryCount++;

                    if (secondaryRetryCount < 3) {
                        // 第二个广告加载失败，重新加载
                        secondaryAdView.loadAd(new AdRequest.Builder().build());
                    } else {
                        // 3次后加载第三个广告
                        loadTertiaryAd();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    binding.adLoading.setVisibility(View.GONE);
                    binding.adContainer.removeAllViews();
                    binding.adContainer.addView(secondaryAdView);
                }
            });
        }
        secondaryAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 加载第三个广告
     */
    private void loadTertiaryAd() {
        // Last step of the chain: after three failures the loading indicator stays visible and the
        // container stays empty.
        tertiaryRetryCount = 0;

        if (tertiaryAdView == null) {
            tertiaryAdView = new AdView(this);
            int adWidth = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 24.0f);
            AdSize adSize = createAdSize(adWidth);
            tertiaryAdView.setAdSize(adSize);
            tertiaryAdView.setAdUnitId("YOUR_TERTIARY_BANNER_AD_UNIT_ID");

            tertiaryAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    tertiaryRetryCount++;

                    if (tertiaryRetryCount < 3) {
                        // 第三个广告加载失败，重新加载
                        tertiaryAdView.loadAd(new AdRequest.Builder().build());
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    binding.adLoading.setVisibility(View.GONE);
                    binding.adContainer.removeAllViews();
                    binding.adContainer.addView(tertiaryAdView);
                }
            });
        }
        tertiaryAdView.loadAd(new AdRequest.Builder().build());
    }

    private void loadAppData() {
        loading = true;
        // Hides the list and empty view while loading, so only the progress bar shows.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Runs loadApps through BackgroundTaskRunner and delivers the list to onAppsLoaded.
        BackgroundTaskRunner.defer().when(() ->
                AppDataStore.getInstance().loadApps()).done(this::onAppsLoaded);
    }

    private void onAppsLoaded(List<MultiInfo> appModels) {
        loading = false;
        progressBar.setVisibility(View.GONE);

        // A null list counts as empty; the list view stays hidden from loadAppData and only the
        // empty image shows.
        if (appModels != null && appModels.size() > 0) {
            adapter.setData(appModels);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Until "finish_init_data" is recorded by Once, each non-empty load is saved back and
            // a ReloadDataEvent is posted. Nothing here records that tag.
            if (!Once.beenDone("finish_init_data")) {
                AppDataStore.getInstance().saveApps(appModels);
                EventBus.getDefault().post(new ReloadDataEvent());
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.clone_app_tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home by
            // finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only when no load is running and the list is still empty, for example
        // after an empty result.
        if (adapter != null && !loading && adapter.getItemCount() == 0) {
            loadAppData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) break;
        }
    }

    @Override
    public void onAppClick(int position, MultiInfo appModel) {
        // The position is passed on so the matching row can show and later hide its loading state.
        cloneAppInfo(appModel, position);
    }

    private void cloneAppInfo(final MultiInfo app, final int position) {
        // 非会员且数量达到3时跳转试用页面
        if (AppDataStore.getCloneCount() >= 3 && !FaceApp.getInstance().isVip()) {
            Intent intent = new Intent(this, TrialActivity.class);
            startActivity(intent);
        } else {
            PrefsHelper.setDataChanged(true);
            // Holds the new clone so the background step and onCloneResult both work on the same
            // object.
            final AtomicReference<MultiInfo> reference = new AtomicReference<>();

            MultiInfo cloneApp = AppDataStore.getInstance().createClone(app);
            reference.set(cloneApp);
            // If this package and user already have a record, the new clone takes type 2 and the
            // existing id. The background step then updates that row instead of saving a second
            // one. The user is the new clone's: a later clone of the same app gets its own row.
            MultiInfo existing = AppDataStore.getInstance().find(cloneApp.getPkgName(), cloneApp.getUserId());
            final boolean isOverrideInstall = existing != null;
            if (isOverrideInstall) {
                cloneApp.setType(2);
                cloneApp.setId(existing.getId());
            }
            if (adapter != null) {
                // Shows a spinner on the tapped row until onCloneResult hides it.
                adapter.showLoading(position);
            }
            BackgroundTaskRunner.defer().when(() -> {
                // Installs for the clone's user. On success the record is marked installed with
                // the current time, then updated or saved. On failure the package is uninstalled
                // for that user, so no partial install is left behind.
                boolean isSuccess = VirtualAppManager.getInstance().installForUser(cloneApp.getPkgName(), cloneApp.getUserId());
                if (isSuccess) {
                    reference.get().setInstall(true);
                    reference.get().setInstallTime(System.currentTimeMillis());
                    if (isOverrideInstall) {
                        reference.get().update(cloneApp.getId());
                    } else {
                        reference.get().save();
                    }
                } else {
                    VirtualAppManager.getInstance().uninstallApp(reference.get().getPkgName(), reference.get().getUserId());
                }
                // Waits one second before the result is reported, whether or not the install
                // worked.
                BackgroundTaskRunner.sleep(1000L);
                return isSuccess;
            }).done(result -> onCloneResult(position, cloneApp, reference, result));
        }
    }

    /**
     * Runs with the background result. It always hides the row spinner, then either completes the
     * add or shows a failure toast.
     */
    private void onCloneResult(int position, MultiInfo appInfo, AtomicReference<MultiInfo> reference, Boolean success) {
        if (adapter != null) {
            adapter.hideLoading(position);
        }
        // success is a boxed Boolean taken from the background result, which is always a
        // primitive true or false.
        if (success) {
            // Tells other screens that this clone was added.
            EventBus.getDefault().post(new DirectlyAddEvent(appInfo));
            // Starts the notification service only when notifications are enabled in PrefsHelper.
            if (reference.get() != null && PrefsHelper.isNotificationEnabled()) {
                NotificationService.start(this);
            }
            // When an interstitial is loaded, finishing is left to trialCallback once the ad
            // reports "type_add_app". Otherwise the trial check and finish happen here right away.
            if (InterstitialAdManager.getInstance().isAdLoaded()) {
                InterstitialAdManager.getInstance().showAd("type_add_app", trialCallback);
            } else {
                // On this path, a trial-enabled user always gets TrialActivity whatever the test
                // group, before the screen finishes.
                if (AbTestHelper.isTrialEnabled()) {
                    Intent intent = new Intent(this, TrialActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            ToastUtils.show(R.string.clone_failed);
        }
    }

    /**
     * Runs when the interstitial shown after a clone is done. Only the "type_add_app" type acts:
     * trial-enabled users in group "B" get TrialActivity2, others get TrialActivity, and then the
     * screen finishes.
     */
    private OnDoneListener trialCallback = new OnDoneListener() {

        @Override
        public void onDone(String type) {
            if ("type_add_app".equals(type)) {
                if (AbTestHelper.isTrialEnabled()) {
                    if (AbTestHelper.getGroup().equals("B")) {
                        Intent intent = new Intent(ListAppActivity.this, TrialActivity2.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ListAppActivity.this, TrialActivity.class);
                        startActivity(intent);
                    }
                }
                finish();
            }
        }
    };

    /**
     * Turns a pixel width into dp for an adaptive anchored banner. A positive width is divided by
     * density: with 1080 px, density 3 and a 24 dp (72 px) margin, 1008 / 3 gives 336 dp. A width
     * of zero or less is added to the full screen width instead: -72 gives (1080 - 72) / 3, also
     * 336.
     */
    private AdSize createAdSize(int width) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float screenWidthPixels = outMetrics.widthPixels;

        if (width <= 0) {
            width = (int) ((screenWidthPixels + width) / density);
        } else {
            width = (int) (width / density);
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the ad area, then destroys each ad view that was created and clears its field.
        binding.adLayout.setVisibility(View.GONE);

        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (secondaryAdView != null) {
            secondaryAdView.destroy();
            secondaryAdView = null;
        }
        if (tertiaryAdView != null) {
            tertiaryAdView.destroy();
            tertiaryAdView = null;
        }
    }
}
