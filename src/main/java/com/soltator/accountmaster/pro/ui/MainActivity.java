/*
 * Runs the home screen: a launchpad list of the user's cloned apps above a list of installed
 * system apps that can be cloned, and it routes clone, open, VIP and settings actions. Lists load
 * through BackgroundTaskRunner. loadLaunchpad fetches the clone entries, and its callback then
 * starts loadSystemList, so the loading bar stays up until both lists are filled. Adding a clone
 * shows its row at once and installs it in a deferred task. The row is then saved or removed, and
 * an interstitial or trial screen may follow. Intent extras set flags such as isAddFromIntent,
 * pendingAppInfo and showAd, which initViews and onResume act on, and EventBus events keep the
 * list in step with other screens between registration in onCreate and unregistration in
 * onDestroy.
 */
package com.soltator.accountmaster.pro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.adapter.HomeSystemAdapter;
import com.soltator.accountmaster.pro.adapter.LaunchpadAdapter;
import com.soltator.accountmaster.pro.base.BaseActivity;
import com.soltator.accountmaster.pro.databinding.ActivityMainBinding;
import com.soltator.accountmaster.pro.model.DirectlyAddEvent;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.soltator.accountmaster.pro.model.RefreshEvent;
import com.soltator.accountmaster.pro.model.ReloadDataEvent;
import com.soltator.accountmaster.pro.model.RemoveEvent;
import com.soltator.accountmaster.pro.model.UpdateProGuideEvent;
import com.soltator.accountmaster.pro.service.NotificationService;
import com.soltator.accountmaster.pro.utils.ItemOffsetDecoration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import app.virtual.AbTestHelper;
import app.virtual.AnalyticsTracker;
import app.virtual.AppUtils;
import app.virtual.BackgroundTaskRunner;
import app.virtual.AppDataStore;
import app.virtual.FeatureSwitchChecker;
import app.virtual.GestureGuideDialog;
import app.virtual.LogUtils;
import app.virtual.OnDoneListener;
import app.virtual.PrefsHelper;
import app.virtual.InterstitialAdManager;
import app.virtual.SplashDialog;
import app.virtual.ToastUtils;
import app.virtual.VirtualAppManager;

/**
 * initViews reads binding.rvSystem, emptyLayout and bannerLayout, so the binding from
 * createBinding must be inflated before initViews runs.
 */
public class MainActivity extends BaseActivity<ActivityMainBinding> {

    /**
     * Intent extra. When it is false, initViews does not start PrepareActivity. onNewIntent copies
     * it into showAd and then removes it from the current intent.
     */
    public static final String EXTRA_SHOW_AD = "show_ad";
    public static final String EXTRA_SHOW_RECOMMEND = "show_recommend";

    private static final String TAG = MainActivity.class.getSimpleName();


    @Override
    public ActivityMainBinding createBinding(@NonNull @NotNull LayoutInflater inflater) {
        return ActivityMainBinding.inflate(inflater);
    }

    private RecyclerView launchpadView;
    private ProgressBar loadingBar;

    private ImageView menuButton;
    private PopupMenu menuPopup;
    private ImageView vipButton;

    /**
     * Set from the finish_create_pd extra. When true, initViews skips PrepareActivity.
     */
    private boolean finishCreatePd = false;
    private boolean isVip = false;
    /**
     * Static so the static launchers can set it without an instance. onStart opens
     * CreateGestureActivity while it is true and a gesture exists.
     */
    public static boolean showLockScreen;
    /**
     * When true, onResume opens the app list instead of doing its normal refresh.
     */
    private boolean isAddFromIntent = false;
    /**
     * App passed in through the app_info extra. onResume clones it while the field is non-null.
     */
    private MultiInfo pendingAppInfo;
    private AdView bannerAd;
    private boolean showAd;
    /**
     * Stops loadBanner from starting a second request while one is in flight. Both listener
     * callbacks clear it.
     */
    private boolean bannerLoading = false;
    /**
     * Main-looper handler, so finishClone, which runs inside a deferred task, can post adapter
     * changes back to the UI thread.
     */
    private Handler mainHandler;
    private long lastActionTime;
    private boolean fromFastSwitch = false;
    private boolean exitDialogShown = false;


    private LaunchpadAdapter launchpadAdapter;
    private HomeSystemAdapter systemAdapter;


    /**
     * Static flag. onPause sets it false, and onResume sets it true only after the pendingOpenInfo
     * check passes.
     */
    public static boolean isResumed;

    @Override
    public void initViews() {
        if (getIntent() != null) {
            // These extras are copied into fields that onResume acts on later.
            isAddFromIntent = getIntent().getBooleanExtra("is_add", false);
            if (getIntent().hasExtra("app_info")) {
                pendingAppInfo = getIntent().getParcelableExtra("app_info");
            }
        }
        AppUtils.setStatusBarColor(this, R.color.colorAccent);
        // Defaults to true, so a launch without the extra counts as allowed to show ads.
        showAd = getIntent().getBooleanExtra(EXTRA_SHOW_AD, true);
        finishCreatePd = getIntent().getBooleanExtra("finish_create_pd", false);

        mainHandler = new Handler(Looper.getMainLooper());
        // Order matters. bindViews sets menuButton, which initMenu anchors the popup to, and both
        // adapters must exist before loadLaunchpad's callbacks fill them.
        bindViews();
        initLaunchpad();
        initSystemList();
        initMenu();


        // With the trial test enabled, the PrepareActivity step is skipped. Otherwise it opens
        // only for a non-VIP user whose intent allows ads and did not come from create-finish.
        boolean readyToLaunch = AbTestHelper.isTrialEnabled();

        loadLaunchpad();
        if (!readyToLaunch) {
            if (!finishCreatePd && showAd && !isFinishing() && !FaceApp.getInstance().isVip()) {
                startActivity(new Intent(this, PrepareActivity.class));
            }
        }


        if (PrefsHelper.isNotificationEnabled()) {
            NotificationService.start(this);
        }

        // Preloads the interstitial so that openAppDetail and onCloneDone can find it ready
        // through isAdLoaded.
        if (!FaceApp.getInstance().isVip() && !InterstitialAdManager.getInstance().isAdLoaded()) {
            InterstitialAdManager.getInstance().loadAd(this);
        }
    }



    private void bindViews() {
        menuButton = findViewById(R.id.home_menu);
        loadingBar = findViewById(R.id.pb_loading_app);
        vipButton = findViewById(R.id.home_vip);
        onUpdateProGuide(null);
        findViewById(R.id.fab_add).setOnClickListener(this::onFabAddClick);
        vipButton.setOnClickListener(this::onVipClick);
    }

    /**
     * Uses reflection to call a non-public menu method that shows icons beside popup items. If the
     * menu class lacks the method, the exception is printed and the menu is left as it is.
     */
    private static void setMenuIconsVisible(Menu menu, boolean visibility) {
        try {
            Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(menu, visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLaunchpad() {
        launchpadView = findViewById(R.id.home_launcher);
        launchpadView.setLayoutManager(new LinearLayoutManager(this));
        launchpadView.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.space_1));
        launchpadAdapter = new LaunchpadAdapter(this);
        launchpadView.setAdapter(launchpadAdapter);

        // Tapping add sends the item through openAppInfo to be cloned again. Tapping open redraws
        // that row and goes to launch or detail with launchDirectly set to true.
        launchpadAdapter.setAppClickListener(new LaunchpadAdapter.AppActionListener() {
            @Override
            public void onAddClick(int pos, MultiInfo item) {
                openAppInfo(item);
            }

            @Override
            public void onOpenClick(int pos, MultiInfo item, View view) {
                launchpadAdapter.notifyItemChanged(pos);
                openAppDetail(item, true);
            }
        });
        // A long press passes launchDirectly false, so it never launches the app directly.
        // Returning true consumes the event.
        launchpadAdapter.setAppOnLongClickListener(appInfo -> onAppLongClick(appInfo));
    }


    private void initSystemList() {
        systemAdapter = new HomeSystemAdapter(this);
        binding.rvSystem.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so this list moves with its scrolling parent instead of
        // scrolling on its own.
        binding.rvSystem.setNestedScrollingEnabled(false);
        binding.rvSystem.setAdapter(systemAdapter);

        systemAdapter.setItemListener(new HomeSystemAdapter.ItemClickListener() {

            @Override
            public void onCloneClick(final MultiInfo info) {
                // createClone builds a clone entry from the system app. openAppInfo passes it to
                // addAppToLaunchpad, which calls createClone again on that result.
                openAppInfo(AppDataStore.getInstance().createClone(info));
            }
        });
    }

    private void initMenu() {
        menuPopup = new PopupMenu(this, menuButton);
        setMenuIconsVisible(menuPopup.getMenu(), true);
        menuButton.setOnClickListener(this::onMenuClick);
    }



    private void loadLaunchpad() {
        // The bar is hidden only in onSystemListLoaded, so it covers both chained loads.
        loadingBar.setVisibility(View.VISIBLE);
        BackgroundTaskRunner.defer().when(() -> {
            return VirtualAppManager.getInstance().getMultiInfos();
        }).done(this::onLaunchpadLoaded);
    }


    private void loadSystemList() {
        BackgroundTaskRunner.defer().when(() -> {
            return AppDataStore.getInstance().getSystemApps();
        }).done(this::onSystemListLoaded);
    }

    private void openAppInfo(MultiInfo info) {
        // Null input is dropped before logging or cloning.
        if (info == null) {
            return;
        }
        LogUtils.debug(getTag(), "info:" + info);
        addAppToLaunchpad(info);
    }


    private boolean onAppLongClick(MultiInfo item) {
        openAppDetail(item, false);
        return true;
    }


    private void onVipClick(View v) {
        // Group B of the A/B split gets the alternate trial screen. Any other group value gets the
        // default one.
        if (AbTestHelper.getGroup().equals("B")) {
            TrialActivity2.start(this);
        } else {
            TrialActivity.start(this);
        }
    }


    private void onMenuClick(View v) {
        Intent settingIntent = new Intent(this, SettingActivity.class);
        // Any String stored under the home_menu key on the button makes settings open its
        // notification section.
        Object data = v.getTag(R.id.home_menu);
        if (data != null && data instanceof String) {
            settingIntent.putExtra("open_notification", true);
        }
        startActivity(settingIntent);
    }

    private void onLaunchpadLoaded(final List<MultiInfo> list) {
        // A null or empty list shows the empty layout and skips the banner. Only a non-empty list
        // tries to load a banner.
        if (list != null && list.size() > 0) {
            launchpadAdapter.setData(list);
            binding.emptyLayout.setVisibility(View.GONE);
            loadBanner();
        } else {
            // The removed last row must leave the launchpad too.
            launchpadAdapter.setData(new ArrayList<>());
            binding.emptyLayout.setVisibility(View.VISIBLE);
        }

        // Chained here so the system apps load after the launchpad, which keeps the loading bar
        // visible until then.
        loadSystemList();
    }

    private void onSystemListLoaded(List<MultiInfo> list) {
        loadingBar.setVisibility(View.GONE);
        systemAdapter.setData(list);

    }

    private void onFabAddClick(View v) {
        // Ignores repeated taps that come close together, keyed by the fab's id.
        if (AppUtils.isFastClick(R.id.fab_add)) {
            return;
        }
        openInstallGuide();

    }


    private void onGestureDialogOk(GestureGuideDialog dialog, View action) {
        startActivity(new Intent(getActivity(), CreateGestureActivity.class));
    }

    /**
     * Runs after the purchase queries finish and re-reads the VIP status, so the icon reflects any
     * purchase that was just found.
     */
    private void onVipLoaded(Void res) {
        isVip = FaceApp.getInstance().isVip();
        updateVipIcon(isVip);
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProGuide(final UpdateProGuideEvent event) {
    }

    private void loadBanner() {
        if(FaceApp.getInstance().isVip()){
            return;
        }
        // A remote switch gates the home banner. With it off, this method leaves the banner layout
        // unchanged.
        if (FeatureSwitchChecker.isEnabled("banner_home")) {
            if (bannerLoading) {
                return;
            }
            // With no clones there is no banner, even for non-VIP users.
            if (launchpadAdapter.getItemCount() == 0) {
                binding.bannerLayout.setVisibility(View.GONE);
                return;
            }
            binding.bannerLayout.setVisibility(View.VISIBLE);
            // The view is created once and reused, and its size is fixed when it is created.
            if (bannerAd == null) {
                bannerAd = new AdView(this);
                // The width is the screen width minus AppUtils.dp2px(20). For example, if that
                // comes to 1025 px at density 2.75, getAdSize returns a 372 dp banner.
                bannerAd.setAdSize(getAdSize(AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 20)));
                String adUnit = getString(R.string.ad_mob_home_banner);
                bannerAd.setAdUnitId(adUnit);
            }
            bannerLoading = true;
            bannerAd.loadAd(new AdRequest.Builder().build());
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerLoading = false;
                    // The placeholder hides and the container is emptied first, so only one banner
                    // view is attached.
                    binding.bannerPlaceholder.setVisibility(View.GONE);
                    binding.adContainer.removeAllViews();
                    binding.adContainer.addView(bannerAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Clearing the flag lets the next loadBanner call try again.
                    bannerLoading = false;
                    // Destroying and dropping the failed view means the next onResume sees null
                    // and builds a fresh AdView through loadBanner.
                    bannerAd.destroy();
                    bannerAd = null;
                }
            });
        }
    }



    public void launchApp(MultiInfo multiInfo) {
        LoadingActivity.launch(getActivity(), multiInfo, multiInfo.getPkgName());
    }


    private void addAppToLaunchpad(MultiInfo info) {
        // Free users may add clones while the count is below three. A count of 2 goes ahead, while
        // a count of 3 passes only for VIP users and sends everyone else to a trial screen.
        if (AppDataStore.getCloneCount() < 3 || FaceApp.getInstance().isVip()) {
            PrefsHelper.setHasCloned(true);
            // The AtomicReference gives the deferred task and its callbacks one shared,
            // effectively final holder for the clone entry.
            final AtomicReference<MultiInfo> multiInfo = new AtomicReference<>();
            MultiInfo cloneInfo = AppDataStore.getInstance().createClone(info);
            multiInfo.set(cloneInfo);

            // An existing row for the same clone makes this an override install. The new entry
            // takes type 2 and the old row's id, so it later updates that record instead of adding
            // a second one.
            boolean isOverrideInstall = launchpadAdapter.contains(cloneInfo);
            if (!isOverrideInstall) {
                binding.emptyLayout.setVisibility(View.GONE);
                launchpadAdapter.add(multiInfo.get());
            } else {
                MultiInfo oldInfo = launchpadAdapter.findExisting(cloneInfo);
                if (oldInfo != null) {
                    multiInfo.get().setType(2);
                    multiInfo.get().setId(oldInfo.getId());
                }
                launchpadAdapter.update(multiInfo.get());
            }
            // The row is already shown before the install runs. finishClone removes it again if
            // the install fails, and onCloneDone receives the result.
            BackgroundTaskRunner.defer().when(() -> {
                return finishClone(cloneInfo, multiInfo, isOverrideInstall);
            }).done(success -> {
                onCloneDone(multiInfo, success);
            });
        } else {
            if (AbTestHelper.getGroup().equals("B")) {
                startActivity(new Intent(this, TrialActivity2.class));
            } else {
                startActivity(new Intent(this, TrialActivity.class));
            }
        }
    }

    /**
     * On success, marks the entry installed with the current time and persists it, updating by id
     * for an override or saving a new record otherwise. On failure, uninstalls that package for
     * the clone's user and posts the row removal to the main thread. The returned flag drives
     * onCloneDone.
     */
    private Boolean finishClone(MultiInfo cloneInfo, AtomicReference<MultiInfo> multiInfo, boolean isOverrideInstall) throws Exception {
        boolean success = VirtualAppManager.getInstance().installForUser(cloneInfo.getPkgName(), cloneInfo.getUserId());
        if (success) {
            multiInfo.get().setInstall(true);
            multiInfo.get().setInstallTime(System.currentTimeMillis());
            if (isOverrideInstall) {
                multiInfo.get().update(multiInfo.get().getId());
            } else {
                multiInfo.get().save();
            }
        } else {
            VirtualAppManager.getInstance().uninstallApp(multiInfo.get().getPkgName(), multiInfo.get().getUserId());
            // Adapter changes are posted because this code runs inside the deferred task rather
            // than on the UI thread.
            mainHandler.post(() -> {
                removeFromLaunchpad(multiInfo);
            });
        }
        return success;
    }

    private void removeFromLaunchpad(AtomicReference<MultiInfo> multiInfo) {
        launchpadAdapter.remove(multiInfo.get());
    }

    /**
     * Success refreshes the system list, redraws the row and restarts the notification service if
     * it is enabled. It then shows the add-app interstitial if one is loaded, or else a trial
     * screen when trials are on. Failure only shows a toast, since finishClone has already removed
     * the row.
     */
    private void onCloneDone(AtomicReference<MultiInfo> multiInfo, Boolean success) {
        if (success) {
            refreshSystemAdapter();
            if (multiInfo.get() != null) {
                launchpadAdapter.update(multiInfo.get());
                if(PrefsHelper.isNotificationEnabled()) {
                    NotificationService.start(this);
                }
            }

            if (InterstitialAdManager.getInstance().isAdLoaded()) {
                // After the ad, interstitialCallback takes the same trial-screen path under the
                // type_add_app action.
                InterstitialAdManager.getInstance().showAd("type_add_app", interstitialCallback);
            } else {
                if (AbTestHelper.isTrialEnabled()) {
                    if (AbTestHelper.getGroup().equals("B")) {
                        startActivity(new Intent(this, TrialActivity2.class));
                    } else {
                        startActivity(new Intent(this, TrialActivity.class));
                    }
                }
            }
        } else {
            ToastUtils.show(R.string.clone_failed);
        }

    }

    /**
     * Releases the banner view and hides its layout, so a later loadBanner call builds a new
     * AdView.
     */
    private void destroyBanner() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        binding.bannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (FaceApp.getInstance().isVip()) {
            // Once a gesture exists or its guide has been shown, back goes to the summary screen.
            // Otherwise the guide dialog opens and marks itself shown, so the next back goes to
            // the summary.
            if(PrefsHelper.isGestureCreated() || PrefsHelper.isGestureGuideShown()) {
                startActivity(new Intent(this, SummaryActivity.class));
            } else {
                showExitDialog();
            }
        } else {
            if(PrefsHelper.isGestureCreated() || PrefsHelper.isGestureGuideShown()) {
                startActivity(new Intent(this, SummaryActivity.class));
            } else {
                showExitDialog();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so events stop reaching this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);

        // The shared interstitial manager outlives the activity, so its pending work is cancelled
        // and its ad released here.
        InterstitialAdManager.getInstance().cancel();
        InterstitialAdManager.getInstance().destroy();
        destroyBanner();

        // Clears the app-wide reference that onCreate set.
        FaceApp.setMainActivity(null);
    }

    /**
     * Handles an entry added directly by another screen. It updates a matching row or appends a
     * new one, hides the empty view, and redraws the system list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDirectlyAddEvent(DirectlyAddEvent directlyAddEvent) {
        binding.emptyLayout.setVisibility(View.GONE);
        if (launchpadAdapter != null) {
            if (launchpadAdapter.contains(directlyAddEvent.getInfo())) {
                launchpadAdapter.update(directlyAddEvent.getInfo());
            } else {
                launchpadAdapter.add(directlyAddEvent.getInfo());
            }
        }
        if (systemAdapter != null) {
            systemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below, and any later ones, read this new intent
        // instead of the launch intent.
        setIntent(intent);
        if (intent != null) {
            isAddFromIntent = getIntent().getBooleanExtra("is_add", false);
            // -1 means the intent did not come from a notification.
            int notifyId = getIntent().getIntExtra("notification_type", -1);
            if (getIntent().hasExtra("app_info")) {
                pendingAppInfo = getIntent().getParcelableExtra("app_info");
            }
            fromFastSwitch = getIntent().getBooleanExtra("extra_from_fast_switch", false);

            // Only a plain reopen, not an add request, handles fast switch or updates showAd and
            // finishCreatePd.
            if (!(isAddFromIntent || pendingAppInfo != null)) {
                if (fromFastSwitch) {
                    fromFastSwitch = false;
                    showSplash();
                } else {
                    if (getIntent().hasExtra(EXTRA_SHOW_AD)) {
                        showAd = getIntent().getBooleanExtra(EXTRA_SHOW_AD, true);
                        // The extras are removed after being read, so a later read of the same
                        // intent falls back to the current field values.
                        getIntent().removeExtra(EXTRA_SHOW_AD);
                    }
                    if (getIntent().hasExtra("finish_create_pd")) {
                        finishCreatePd = getIntent().getBooleanExtra("finish_create_pd", false);
                        getIntent().removeExtra("finish_create_pd");
                    }
                }
            }

            if (notifyId != -1) {
                // Each of the four known notification types logs one click event. Other values log
                // nothing.
                switch (notifyId) {
                    case 1:
                        AnalyticsTracker.get(this).logEvent("N2_Unread", "Click", "K1");
                        break;

                    case 2:
                        AnalyticsTracker.get(this).logEvent("N2_Clone", "Click", "K1");
                        break;

                    case 3:
                        AnalyticsTracker.get(this).logEvent("N2_Uninstall", "Click", "K1");
                        break;

                    case 4:
                        AnalyticsTracker.get(this).logEvent("N2_Network", "Click", "K1");
                        break;

                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Only a live banner for a non-VIP user is paused, which mirrors the resume branch in
        // onResume.
        if (bannerAd != null && !FaceApp.getInstance().isVip()) {
            bannerAd.pause();
        }
    }

    /**
     * Does the same add-or-update as onDirectlyAddEvent, but hides the empty view only when it
     * appends a row and leaves the system list alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        if (launchpadAdapter != null) {
            if (launchpadAdapter.contains(refreshEvent.multiInfo)) {
                launchpadAdapter.update(refreshEvent.multiInfo);
            } else {
                binding.emptyLayout.setVisibility(View.GONE);
                launchpadAdapter.add(refreshEvent.multiInfo);
            }
        }
    }

    /**
     * Reload and remove events both rebuild the launchpad from storage, which also reloads the
     * system list and may reload the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadEvent(ReloadDataEvent reloadDataEvent) {
        loadLaunchpad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveEvent(RemoveEvent removeEvent) {
        loadLaunchpad();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hands this activity to the interstitial manager before any ad is shown from it.
        InterstitialAdManager.getInstance().attach(this);
        // A non-VIP user resumes an existing banner or builds one. A VIP user has any banner torn
        // down.
        if (!FaceApp.getInstance().isVip()) {
            if(bannerAd != null) {
                bannerAd.resume();
            } else {
                loadBanner();
            }
        } else {
            destroyBanner();
        }

        // While openAppDetail is waiting on an interstitial, the add flow, purchase refresh and
        // icon update are skipped, and isResumed stays false until interstitialCallback clears
        // pendingOpenInfo.
        if (pendingOpenInfo != null) {
            return;
        }
        isResumed = true;
        // An add request opens the app list and returns. Only resetAddFlags clears isAddFromIntent
        // and pendingAppInfo.
        if (isAddFromIntent) {
            ListAppActivity.start(this);
            return;
        }

        if (pendingAppInfo != null) {
            addAppToLaunchpad(pendingAppInfo);
        }

        refreshPurchases();

        // Icon priority: disabled notifications show a warning first, then an available new
        // version shows the update mark, and otherwise the settings icon shows.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            menuButton.setImageResource(R.drawable.ic_warning);
        } else {
            if (AbTestHelper.hasNewVersion()) {
                menuButton.setImageResource(R.drawable.ic_updated);
            } else {
                menuButton.setImageResource(R.drawable.ic_setting);
            }
        }

        InterstitialAdManager.getInstance().loadAd(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        AbTestHelper.setLastOpenTime(System.currentTimeMillis());

        // showLockScreen is set by goHome or launchWithLock. The lock screen appears only if a
        // gesture has been created.
        if (showLockScreen && PrefsHelper.isGestureCreated()) {
            startActivity(new Intent(this, CreateGestureActivity.class));
        }
    }

    /**
     * Converts a pixel width to dp for an anchored adaptive banner. A width of zero or less is
     * treated as an offset from the full screen width, so -60 on a 1080 px screen gives 1020 px.
     * The division truncates, so 1025 px at density 2.75 gives 372 dp.
     */
    private AdSize getAdSize(int widthPixel) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidthPixels = widthPixel;
        if (adWidthPixels <= 0) {
            adWidthPixels = (int) (outMetrics.widthPixels + widthPixel);
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Receives the action tag that was passed to showAd. type_open_app_info opens the deferred
     * detail screen and clears pendingOpenInfo, which lets onResume run fully again. type_add_app
     * opens a trial screen when trials are enabled, and type_enter_app from showSplash only logs.
     */
    private final OnDoneListener interstitialCallback = new OnDoneListener() {
        @Override
        public void onDone(String action) {
            LogUtils.debug(TAG, "admob onDone: " + action);
            if ("type_open_app_info".equals(action)) {
                if (pendingOpenInfo != null) {
                    AppDetailActivity.start(MainActivity.this, pendingOpenInfo);
                    pendingOpenInfo = null;
                }
            } else if ("type_add_app".equals(action)) {
                if (AbTestHelper.isTrialEnabled()) {
                    if (AbTestHelper.getGroup().equals("B")) {
                        startActivity(new Intent(MainActivity.this, TrialActivity2.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, TrialActivity.class));
                    }
                }
            }
        }
    };

    /**
     * The entry waiting for an interstitial to close. While it is non-null, most of onResume is
     * skipped.
     */
    public MultiInfo pendingOpenInfo;

    /**
     * A direct launch needs all three of launchDirectly, VIP status and the skip-detail
     * preference. Otherwise the detail screen opens after a loaded interstitial, or at once if
     * none is loaded, and the entry's first-open mark is cleared in a deferred task.
     */
    private void openAppDetail(MultiInfo data, boolean launchDirectly) {
        // Any Throwable here is printed and swallowed, so the tap then does nothing further.
        try {
            if (launchDirectly && FaceApp.getInstance().isVip() && PrefsHelper.isSkipDetail()) {
                launchApp(data);
            } else {
                if (InterstitialAdManager.getInstance().isAdLoaded()) {
                    pendingOpenInfo = data;
                    InterstitialAdManager.getInstance().showAd("type_open_app_info", interstitialCallback);
                } else {
                    AppDetailActivity.start(getActivity(), data);
                }

                BackgroundTaskRunner.defer().when(() -> {
                    data.setFirstOpen(false);
                    data.setToDefault("isFirstOpen");
                    data.update(data.getId());
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward, and NEW_TASK lets callers that are not
     * activities start it.
     */
    public static void launchWithAd(Context context, boolean showAd) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SHOW_AD, showAd);
        context.startActivity(intent);
    }

    public static void launchWithRecommend(Context context, boolean showAd, boolean recommend) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SHOW_AD, showAd);
        intent.putExtra(EXTRA_SHOW_RECOMMEND, recommend);
        context.startActivity(intent);
    }

    /**
     * SINGLE_TOP plus REORDER_TO_FRONT reuse a running instance, so the extra arrives in
     * onNewIntent rather than initViews.
     */
    public static void launchFinishCreate(Context context, boolean removeOldPd) {
        // removeOldPd becomes finishCreatePd, which suppresses PrepareActivity in initViews.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("finish_create_pd", removeOldPd);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets showLockScreen before leaving, so the next onStart asks for the gesture. If no home
     * activity resolves or starting it throws, the context is cast to Activity and finished, so
     * callers must pass an Activity.
     */
    public static void goHome(Context context) {
        showLockScreen = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            ((Activity) context).finish();
        }
    }

    private void openInstallGuide() {
        // Records the install guide as done in Once before the app list opens.
        Once.markDone("install_guide");
        ListAppActivity.start(this);
    }

    private void refreshSystemAdapter(){
        if(systemAdapter != null) {
            systemAdapter.refreshAll();
        }
    }

    /**
     * Sets showLockScreen to the given value before the activity comes to the front, so onStart
     * can read it.
     */
    public static void launchWithLock(boolean lock, Context context) {
        showLockScreen = lock;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The splash shows for 2000 ms and is then dismissed on the UI thread. The enter-app
     * interstitial shows only if the dialog asks for an ad and one is already loaded.
     */
    private void showSplash() {
        SplashDialog dialog = new SplashDialog(this);
        dialog.init();
        dialog.show();
        new Handler().postDelayed(() -> {
            dismissSplash(dialog);
        }, 2000);
        if (dialog.shouldShowAd()) {
            if (InterstitialAdManager.getInstance().isAdLoaded()) {
                InterstitialAdManager.getInstance().showAd("type_enter_app", interstitialCallback);
            }
        }
    }

    private void dismissSplash(SplashDialog dialog) {
        runOnUiThread(() -> dialog.dismissSafely());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so this activity appears with no window transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Registers for the @Subscribe methods. onDestroy unregisters.
        EventBus.getDefault().register(this);

        FaceApp.setMainActivity(this);
    }

    /**
     * Clears both add triggers and sets the app-wide addHandled flag, but only when one of them
     * was set, so repeated calls change nothing.
     */
    @Override
    public void resetAddFlags() {
        if(isAddFromIntent || pendingAppInfo != null) {
            isAddFromIntent = false;
            pendingAppInfo = null;
            FaceApp.addHandled = true;
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showExitDialog() {
        // Set before the dialog is built and left true afterwards.
        exitDialogShown = true;
        GestureGuideDialog dialog = new GestureGuideDialog(this, R.style.Custom_dialog);
        dialog.setOnConfirmListener((dl, action) -> {
            onGestureDialogOk(dl, action);
        }).setOnCancelListener(() -> {
        }).build();
        try {
            dialog.show();

            // Recorded only after show returns without an exception, so a failed show leaves
            // onBackPressed to offer the guide again.
            PrefsHelper.setGestureGuideShown(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateVipIcon(boolean isVip) {
        if (isVip) {
            vipButton.setImageResource(R.drawable.ic_nav_had_vip);
        } else {
            vipButton.setImageResource(R.drawable.ic_nav_no_vip);
        }
    }


    /**
     * Updates the icon from the cached VIP state first. It then queries both in-app and
     * subscription purchases in a deferred task, and onVipLoaded updates the icon again.
     */
    private void refreshPurchases() {
        isVip = FaceApp.getInstance().isVip();
        updateVipIcon(isVip);
        BackgroundTaskRunner.defer().when(() -> {
            FaceApp.getInstance().getBillingHelper().queryPurchases("inapp");
            FaceApp.getInstance().getBillingHelper().queryPurchases("subs");
        }).done(this::onVipLoaded);
    }


}
