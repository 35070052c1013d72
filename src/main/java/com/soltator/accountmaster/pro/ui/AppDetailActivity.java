/*
 * Shows the detail screen for one cloned-app record (MultiInfo) and lets the user open, rename,
 * remove, clear data for, or make a shortcut for it. initViews binds the views, registers the
 * launch-status receiver and runs loadAppInfo through BackgroundTaskRunner; onAppInfoLoaded then
 * fills the views and shows a native ad. Opening goes through installApp when the record is not
 * installed and then requestPermissionsAndLaunch. Failures from the receiver or the install
 * callbacks end in showLaunchStatusDialog. clickStyle carries a pending fast-open or shortcut
 * request across a visit to another screen: onStop keeps the screen alive while it is set, and
 * checkPendingAction, run from onResume, completes it.
 */
package com.soltator.accountmaster.pro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.base.BaseActivity;
import com.soltator.accountmaster.pro.databinding.ActivityAppDetailBinding;
import com.soltator.accountmaster.pro.model.DirectlyAddEvent;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.soltator.accountmaster.pro.model.NativeBean;
import com.soltator.accountmaster.pro.model.RefreshEvent;
import com.soltator.accountmaster.pro.model.RemoveEvent;
import com.soltator.accountmaster.pro.service.NotificationService;
import com.soltator.accountmaster.pro.widget.EditDialog;
import com.xd.pisces.client.core.VirtualCore;
import com.xd.pisces.remote.InstalledAppInfo;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jonathanfinerty.once.Once;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import app.virtual.AppIconUtils;
import app.virtual.TipDialog;
import app.virtual.ConfirmDialog;
import app.virtual.BadgeManager;
import app.virtual.ErrorDialog;
import app.virtual.RomUtils;
import app.virtual.InterstitialAdManager;
import app.virtual.PriceUtils;
import app.virtual.ToastUtils;
import app.virtual.LaunchDialog;
import app.virtual.OnDoneListener;
import app.virtual.BackgroundTaskRunner;
import app.virtual.NativeAdManager;
import app.virtual.FeatureSwitchChecker;
import app.virtual.NativeAdListener;
import app.virtual.VirtualAppManager;
import app.virtual.PrefsHelper;
import app.virtual.AbTestHelper;
import app.virtual.ImageLoader;
import app.virtual.AppUtils;

public class AppDetailActivity extends BaseActivity<ActivityAppDetailBinding> {
    /**
     * Intent key for the database id of the MultiInfo record; initViews reads it with a default of
     * 0.
     */
    public static final String EXTRA_INFO_ID = "extra_info_id";

    private ImageView iconView;
    private TextView originalNameView;
    private TextView appNameView;
    private TextView versionView;

    private Button openButton;
    private CheckBox skipDetailCheckBox;

    private LaunchDialog launchStatusDialog;
    /**
     * Set by showLaunchStatusDialog when the screen is not in the foreground; onResume then shows
     * the already built dialog and clears the flag.
     */
    public boolean pendingLaunchDialog;

    private ErrorDialog openFailedDialog;

    private ConfirmDialog deleteDialog;
    private ConfirmDialog clearCacheDialog;
    private EditDialog renameDialog;
    private TipDialog fastOpenDialog;
    private TipDialog shortcutTipDialog;

    private NativeAd nativeAd;
    private NativeBean nativeBean;
    private View bannerLoading;

    /**
     * Filled by loadAppInfo only with a non-empty package name. onRequestPermissionsResult uses it
     * as a fallback when the record's own package name is empty.
     */
    private String pkgName;
    /**
     * Set from PackageInfo only on loadAppInfo's fallback path. Otherwise onAppInfoLoaded derives
     * it from the stored version: "3.1" gives "v3.1", and an empty version gives "inValid".
     */
    private String versionName;

    private MultiInfo appInfo;
    // The name before installApp numbers it, so that a retry numbers it only once.
    private String unnumberedName;
    /**
     * Set when a runtime permission request is made, so the onResume that follows the system
     * dialog leaves the open button hidden; onResume clears it again.
     */
    private boolean permissionPending = false;
    /**
     * True once an ad has been placed in the container, so later showNativeAd calls return early;
     * releaseNativeAd resets it.
     */
    private boolean nativeAdRequested = false;

    // 由启动状态广播更新
    private boolean launching;
    /**
     * Set together with launching on status -1, so the failure dialog appears once per attempt.
     * requestPermissionsAndLaunch and the dialog's retry reset both flags.
     */
    private boolean launchFailed;

    /**
     * Non-null while the user has gone to a trial screen or system settings to finish a fast-open
     * or shortcut action. It stops onStop from finishing the screen, and checkPendingAction
     * consumes it.
     */
    private ClickStyle clickStyle;

    /**
     * Registered in initViews and unregistered in onDestroy, so it only reacts while this screen
     * exists.
     */
    public BroadcastReceiver launchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays 0 when the extra is absent, and 0 matches neither handled status, so such
            // broadcasts change nothing.
            int status = 0;
            try {
                // The status may sit in an intent nested under this extra; the nested intent is
                // read when present, otherwise the broadcast itself. Any exception while reading
                // drops the broadcast.
                Intent innerIntent = intent.getParcelableExtra("_VA_|_intent_");
                intent = innerIntent != null ? innerIntent : intent;
                if (intent.hasExtra("extra_app_launch_status"))
                    status = intent.getIntExtra("extra_app_launch_status", -1);
            } catch (Throwable e) {
                return;
            }

            // pkg stays empty when the extra is missing. It then matches only a record whose
            // package name is also empty.
            String pkg = "";
            if (intent.hasExtra("extra_app_launch_pkg"))
                pkg = intent.getStringExtra("extra_app_launch_pkg");

            // No record yet (still loading, or none found): no launch of this screen to follow.
            if (appInfo == null)
                return;

            // Status 3 for this screen's package only sets launching, and only the first time;
            // repeats are ignored until the flags are reset.
            if (status == 3) {
                if (!appInfo.getPkgName().equals(pkg))
                    return;
                if (launching)
                    return;
                launching = true;

            } else if (status == -1) {
                // Broadcasts about other packages are ignored, so several screens or launches do
                // not cross.
                if (!appInfo.getPkgName().equals(pkg))
                    return;
                if (launchFailed)
                    return;

                // launching is set as well, so a status 3 arriving after the failure is ignored.
                launchFailed = true;
                launching = true;

                showLaunchStatusDialog();
            }
        }
    };

    /**
     * Only the id travels in the intent; loadAppInfo reads the record again from LitePal. NEW_TASK
     * lets a non-Activity context start the screen.
     */
    public static void start(Context context, MultiInfo info) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra(EXTRA_INFO_ID, info.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public ActivityAppDetailBinding createBinding(@NonNull LayoutInflater layoutInflater) {
        return ActivityAppDetailBinding.inflate(layoutInflater);
    }

    @Override
    public void checkPendingAction() {
        // A request is kept until the screen is in the foreground. From then on, clickStyle is
        // cleared whether or not the action ran, so it fires at most once.
        if (!isForeground())
            return;

        // Only VIP users get the action, for example after buying on the trial screen. Non-VIP
        // users just lose the pending request.
        if (clickStyle != null && FaceApp.getInstance().isVip())
            if (clickStyle == ClickStyle.fastOpen)
                showFastOpenTipDialog();
            else if (clickStyle == ClickStyle.shortcut)
                createShortcut();

        clickStyle = null;
    }

    @Override
    public void initViews() {
        // The interstitial manager is attached here and cancelled and released in releaseNativeAd.
        InterstitialAdManager.getInstance().attach(this);

        bindViews();
        long id = getIntent().getLongExtra(AppDetailActivity.EXTRA_INFO_ID, 0);
        // The receiver is registered before the load starts. Broadcasts that arrive while appInfo
        // is still null fall through its null check.
        registerLaunchReceiver();
        // loadAppInfo runs as the deferred task, and onAppInfoLoaded receives its completion, with
        // appInfo possibly still null.
        BackgroundTaskRunner.defer().when(() -> loadAppInfo(id)).done(this::onAppInfoLoaded);
    }

    private void loadAppInfo(long id) {

        // First choice is the saved record. If none exists and the intent carries both
        // package_name and package_user_id, an unsaved record is built from the real installed
        // package, with type 2 and firstOpen set.
        appInfo = LitePal.find(MultiInfo.class, id);
        if (appInfo == null) {
            if (getIntent().hasExtra("package_name") && getIntent().hasExtra("package_user_id")) {
                PackageManager pm = getPackageManager();
                PackageInfo packageInfo;
                try {
                    // An unknown package finishes the screen and leaves appInfo null, so
                    // onAppInfoLoaded also shows the open_failed toast.
                    packageInfo = pm.getPackageInfo(getIntent().getStringExtra("package_name"), 0);
                } catch (Throwable e) {
                    finish();
                    return;
                }

                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                versionName = packageInfo.versionName;
                appInfo = new MultiInfo();
                appInfo.setAppName(applicationInfo.loadLabel(pm).toString());
                appInfo.setPkgName(applicationInfo.packageName);

                // The icon is stored as bytes, so onAppInfoLoaded can load it the same way as a
                // saved record's icon.
                if (applicationInfo.loadIcon(pm) != null) {
                    byte[] icon = AppIconUtils.drawableToBytes(applicationInfo.loadIcon(pm));

                    appInfo.setAppIcon(icon);
                }
                appInfo.setType(2);
                appInfo.setFirstOpen(true);
                if (!applicationInfo.packageName.isEmpty())
                    pkgName = applicationInfo.packageName;

            }
        } else if (!appInfo.getPkgName().isEmpty())
            pkgName = appInfo.getPkgName();
    }

    private void onAppInfoLoaded(Void aVoid) {
        // Covers both a missing id and a failed fallback lookup.
        if (appInfo == null) {
            finish();
            ToastUtils.show(R.string.open_failed);
            return;
        }

        // A NullPointerException from icon loading is swallowed, so the remaining fields are still
        // filled.
        try {

            if (appInfo.getAppIcon() != null)
                ImageLoader.getInstance().loadBytes(this, appInfo.getAppIcon(), iconView, R.mipmap.ic_launcher);
            else
                ImageLoader.getInstance().loadResource(this, R.mipmap.ic_launcher, iconView);
        } catch (NullPointerException ignore) { }

        // The original name is resolved only once. It comes from the virtual environment's
        // installed package for this record's userId, or else from the current app name, and is
        // then written back with update(id) so later visits take the first branch.
        if (!PriceUtils.isEmpty(appInfo.getOriginalAppName()))
            originalNameView.setText(appInfo.getOriginalAppName());
        else {
            InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(appInfo.getPkgName(), 0);
            if (installedAppInfo != null) {
                ApplicationInfo applicationInfo = installedAppInfo.getApplicationInfo(appInfo.getUserId());
                CharSequence appName = applicationInfo.loadLabel(getPackageManager());
                originalNameView.setText(appName);
                appInfo.setOriginalAppName(appName.toString());
            }
            else {
                originalNameView.setText(appInfo.getAppName());
                appInfo.setOriginalAppName(appInfo.getAppName());
            }

            appInfo.update(appInfo.getId());
        }
        appNameView.setText(appInfo.getAppName());
        // The account line is derived from the record's userId, not stored on the record.
        binding.appAccount.setText(VirtualAppManager.getInstance().getAccountTitle(this, appInfo.getUserId()));

        // Shows the unread count badge for this package and user, and hides it at zero.
        int unReadNumber = BadgeManager.get().getUnreadCount(appInfo.getPkgName(), appInfo.getUserId());
        if (unReadNumber > 0) {
            binding.tvUnreadCount.setVisibility(View.VISIBLE);
            binding.tvUnreadCount.setText(String.valueOf(unReadNumber));
        } else
            binding.tvUnreadCount.setVisibility(View.GONE);

        // Reached with versionName still null on every path except the fallback in loadAppInfo.
        if (versionName == null)
            if (PriceUtils.isEmpty(appInfo.getAppVersion()))
                versionName = "inValid";
            else
                versionName = "v" + appInfo.getAppVersion();

        versionView.setText(versionName);
        // The ad is requested only after the record is shown.
        showNativeAd();
    }

    private void registerLaunchReceiver() {
        // Listens for the virtual environment's launch-status action; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("_VA_|action_status_app_launch");
        registerReceiver(launchReceiver, filter);
    }

    private void bindViews() {
        iconView = binding.appIcon;
        originalNameView = binding.appOriginalName;
        appNameView = binding.appName;
        versionView = binding.appVersion;
        openButton = binding.btnOpen;
        skipDetailCheckBox = binding.appSkipDetailCheckbox;
        bannerLoading = findViewById(R.id.banner_loading);

        // Every clickable view goes through onClick; only the checkbox has its own listener.
        openButton.setOnClickListener(this::onClick);

        binding.appRename.setOnClickListener(this::onClick);
        binding.appRemove.setOnClickListener(this::onClick);
        binding.appShortcut.setOnClickListener(this::onClick);
        binding.ibBack.setOnClickListener(this::onClick);
        binding.tvClearData.setOnClickListener(this::onClick);
        skipDetailCheckBox.setOnCheckedChangeListener(this::onSkipDetailChanged);
    }

    public void onSkipDetailChanged(CompoundButton buttonView, boolean isChecked) {
        // The isPressed check ignores programmatic setChecked calls, such as those from onResume,
        // onFastOpenConfirmed and the resets below, so only a real tap acts.
        if (!buttonView.isPressed() || isFinishing())
            return;

        if (buttonView.getId() == R.id.app_skip_detail_checkbox)
            if (!isChecked) {
                // Unchecking turns the preference off at once, with no confirmation.
                PrefsHelper.setSkipDetail(false);
                ToastUtils.show(getString(R.string.done));
            } else {

                // Checking is undone immediately in both branches. Non-VIP users go to a trial
                // screen with fastOpen pending, and VIP users get the tip dialog; only its confirm
                // button sets the box and the preference.
                if (!FaceApp.getInstance().isVip()) {
                    buttonView.setChecked(false);
                    clickStyle = ClickStyle.fastOpen;
                    showFastOpenTip();
                } else {
                    buttonView.setChecked(false);
                    showFastOpenTipDialog();
                }
            }

    }

    private void showFastOpenTip() {
        Intent intent;
        // A/B group "B" gets TrialActivity2, and every other group gets TrialActivity; both
        // receive the from_app_detail flag.
        if (AbTestHelper.getGroup().equals("B"))
            intent = new Intent(AppDetailActivity.this, TrialActivity2.class);
        else
            intent = new Intent(AppDetailActivity.this, TrialActivity.class);

        intent.putExtra("from_app_detail", true);
        startActivity(intent);
    }

    private void showFastOpenTipDialog() {
        // Built once on first use and reused; exceptions from show are logged, not thrown.
        if (fastOpenDialog == null)
            (fastOpenDialog = new TipDialog(this, R.style.Custom_dialog))
                    .setTitle(getString(R.string.fast_open_tip_title))
                    .setContent(getString(R.string.fast_open_tip_content))
                    .setOnConfirmListener(this::onFastOpenConfirmed)
                    .build();

        try {
            fastOpenDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only path that both checks the box and stores skip-detail as true.
     */
    private void onFastOpenConfirmed(View view) {
        skipDetailCheckBox.setChecked(true);
        PrefsHelper.setSkipDetail(true);
        ToastUtils.show(getString(R.string.done));
    }

    private void createShortcut() {

        // A shortcut needs a record that is already installed in the virtual environment;
        // otherwise only a toast is shown.
        if (appInfo != null && appInfo.isInstall()) {
            VirtualCore.get().createShortcut(appInfo.getUserId(), appInfo.getPkgName(),
                    new VirtualCore.OnEmitShortcutListener() {
                @Override
                public String getName(String name) {
                    // The label is the record's current name, so a renamed clone keeps its new
                    // name on the shortcut; the icon passes through unchanged.
                    return AppDetailActivity.this.appInfo.getAppName();
                }

                @Override
                public Bitmap getIcon(Bitmap icon) {
                    return icon;
                }
            });

            // The success toast appears only on API 25 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
                ToastUtils.show(R.string.create_short_cut_success);

        } else
            ToastUtils.show("App not yet install. Please open the App to install at first.");

    }

    private void showDeleteDialog() {
        if (appInfo == null)
            return;

        // Built lazily and reused; the right button starts the removal.
        if (deleteDialog == null)
            (deleteDialog = new ConfirmDialog(this, R.style.Custom_dialog))
                    .setTitleRes(R.string.dlg_del_app_tips)
                    .setContentRes(R.string.dlg_del_app_content)
                    .setLeftTextRes(R.string.cancel)
                    .setRightTextRes(R.string.dlg_ok)
                    .setOnLeftClickListener((dialog, view) -> dialog.dismiss())
                    .setOnRightClickListener(this::onDeleteConfirmed)
                    .build();

        try {
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteConfirmed(ConfirmDialog dialog, View view) {
        startRemove();
    }

    private void startRemove() {
        // The loading view stays up until onDeleteDone hides it.
        binding.loadingRemove.setVisibility(View.VISIBLE);
        BackgroundTaskRunner.defer().when(this::deleteAppInfo).done(this::onDeleteDone);
    }

    private void deleteAppInfo() {
        // Uninstalls this user's copy from the virtual environment, then deletes the row.
        // RemoveEvent is posted only when exactly one row was deleted.
        VirtualAppManager.getInstance().uninstallApp(appInfo.getPkgName(), appInfo.getUserId());
        if (appInfo.delete() == 1)
            EventBus.getDefault().post(new RemoveEvent(appInfo.getId()));

        // The two-second sleep in the task keeps the loading view visible for at least that long.
        BackgroundTaskRunner.sleep(2000);
    }

    private void onDeleteDone(Void aVoid) {

        // Restarts the notification service when notifications are enabled, then closes the
        // screen, since its record is gone.
        if (PrefsHelper.isNotificationEnabled())
            NotificationService.start(this);

        binding.loadingRemove.setVisibility(View.GONE);
        ToastUtils.show(R.string.done);
        finish();
    }

    private void showRenameDialog() {
        // Built only once, so its prefilled text and title are the name and account from the first
        // time it opened. A later rename is not shown in the field if the dialog is reused.
        if (renameDialog == null)
            (renameDialog = new EditDialog())
                    .setContent(appInfo.getAppName())
                    .setTitle(VirtualAppManager.getInstance().getAccountTitle(this, appInfo.getUserId()))
                    .setOnConfirmListener(this::onRenameConfirmed)
                    .setOnCancelListener((dialog, view) -> { });
        try {
            if (!isFinishing())
                renameDialog.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRenameConfirmed(EditDialog dialog, String content) {
        BackgroundTaskRunner.defer().when(()-> renameApp(content)).done(this::onRenameDone);
        // The dialog closes right away, while the save runs in the background.
        dialog.dismiss();
    }

    private void renameApp(String content) {
        // Resetting unnumberedName means a later installApp numbers the new name instead of the
        // old one.
        unnumberedName = content;
        appInfo.setAppName(content);
        appInfo.update(appInfo.getId());
    }

    private void onRenameDone(Void aVoid) {
        appNameView.setText(appInfo.getAppName());
        // RefreshEvent carries the updated record to other subscribers.
        EventBus.getDefault().post(new RefreshEvent(appInfo));

        ToastUtils.show(R.string.done);
    }

    private void showClearCacheDialog() {

        // Built lazily and reused; the right button starts startClearData.
        if (clearCacheDialog == null)
            (clearCacheDialog = new ConfirmDialog(this, R.style.Custom_dialog))
                    .setTitleRes(R.string.clear_cache_tip_title)
                    .setContentRes(R.string.clear_cache_tip_content)
                    .setLeftTextRes(R.string.cancel)
                    .setRightTextRes(R.string.dlg_ok)
                    .setOnLeftClickListener((dialog, view) -> dialog.dismiss())
                    .setOnRightClickListener(this::onClearCacheConfirmed)
                    .build();

        try {
            clearCacheDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClearCacheConfirmed(ConfirmDialog dialog, View view) {
        startClearData();
    }

    private void showShortcutTip() {
        // Built lazily and reused; confirming goes on to onShortcutClick.
        if (shortcutTipDialog == null)
            (shortcutTipDialog = new TipDialog(this, R.style.Custom_dialog))
                    .setTitle(getString(R.string.shortcut_tip_title))
                    .setContent(getString(R.string.shortcut_tip_content))
                    .setOnConfirmListener(this::onShortcutTipConfirmed)
                    .build();

        try {
            shortcutTipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShortcutTipConfirmed(View view) {
        onShortcutClick();
    }

    private void onShortcutClick() {
        // The settings hint is shown at most once. It is skipped on API levels below 23, and also
        // after the key has been marked, in which case the shortcut is made directly.
        if (Once.beenDone("show_short_cut_permission") ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            createShortcut();
        else {
            // On the first request no shortcut is made here. The hint opens after 500 ms, and the
            // key is marked as soon as it is scheduled.
            BackgroundTaskRunner.postDelayed(500,
                    this::showShortcutPermissionDialog);
            Once.markDone("show_short_cut_permission");
        }
    }

    private void showShortcutPermissionDialog() {
        String message;
        String action;

        // OPPO ROMs get their own text; MIUI, EMUI and Vivo share one text; others get a generic
        // text with an OK button instead of "set".
        if (RomUtils.isOppo()) {
            message = getString(R.string.oppo_shortcut_tip);
            action = getString(R.string.set);
        } else if (RomUtils.isMiui() || RomUtils.isEmui() ||
                RomUtils.isVivo()) {
            message = getString(R.string.mi_shortcut_tip);
            action = getString(R.string.set);
        } else {
            message = getString(R.string.other_shortcut_tip);
            action = getString(R.string.dlg_ok);
        }

        // A new dialog is built on each call; "not now" does nothing further.
        ConfirmDialog permissionDialog = new ConfirmDialog(this, R.style.Custom_dialog);
        permissionDialog.setTitle(getString(R.string.permission_remind))
                .setContent(message)
                .setLeftText(action)
                .setRightText(getString(R.string.not_now))
                .setOnLeftClickListener(this::openShortcutSettings)
                .setOnRightClickListener((dialog, view) -> { })
                .build();

        if (!isFinishing())
            permissionDialog.show();
    }

    private void openShortcutSettings(ConfirmDialog dialog, View view) {
        // Setting shortcut keeps onStop from finishing the screen while settings are open, and
        // lets checkPendingAction create the shortcut on return.
        clickStyle = ClickStyle.shortcut;

        // An exact "OPPO" manufacturer string picks the OPPO permission page; any other value
        // opens the general app settings page.
        if ("OPPO".equals(RomUtils.getManufacturer()))
            AppUtils.openOppoPermissionSettings(getActivity());
        else
            AppUtils.openAppSettings(getActivity(), "com.soltator.accountmaster.pro");

        dialog.dismiss();
    }

    private void showOpenFailedDialog() {
        if (appInfo == null)
            return;

        // The dialog object is reused but refilled with the current record's name, package and
        // version each time.
        if (openFailedDialog == null)
            openFailedDialog = new ErrorDialog(this, R.style.Custom_dialog);

        openFailedDialog.setAppName(appInfo.getAppName())
                .setPkgName(appInfo.getPkgName())
                .setAppVersion(appInfo.getAppVersion())
                .setMessage(getString(R.string.unable_to_open))
                .build();

        try {
            openFailedDialog.show();
        } catch (Exception ignore) { }
    }

    private void showNativeAd() {

        // VIP users and a disabled switch hide the ad area. If an ad was already placed, the area
        // is left as it is.
        if (FaceApp.getInstance().isVip() || nativeAdRequested || !FeatureSwitchChecker.isEnabled("native_app_info")) {
            if (FaceApp.getInstance().isVip() || !FeatureSwitchChecker.isEnabled("native_app_info"))
                binding.flAdLayout.setVisibility(View.GONE);
            return;
        }

        //界面展示
        binding.flAdLayout.setVisibility(View.VISIBLE);

        // A cached ad is shown at once; otherwise loadNativeAd waits for one and then calls this
        // method again.
        if (NativeAdManager.getInstance().hasAd()) {
            nativeBean = NativeAdManager.getInstance().getAd();
            nativeAd = nativeBean.getNativeAd();
            NativeAdManager.getInstance().showAd(this, "native_app_info", nativeAd, R.layout.layout_custom_native_ad, binding.flAdContainer);
            bannerLoading.setVisibility(View.GONE);
            nativeAdRequested = true;
        }
        else
            loadNativeAd();
    }

    private void loadNativeAd() {

        // The listener is set on the shared manager. releaseNativeAd clears it so the screen is
        // not called back after it closes.
        bannerLoading.setVisibility(View.VISIBLE);
        NativeAdManager.getInstance().setListener(new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                triggerNativeAd(AppDetailActivity.this);
            }
        });

        NativeAdManager.getInstance().loadAd();
    }

    /**
     * These static helpers take the activity as a parameter so that anonymous callbacks can reach
     * its private methods.
     */
    private static void triggerNativeAd(AppDetailActivity context) {
        context.showNativeAd();
    }

    private static void triggerDeleteDialog(AppDetailActivity context) {
        context.showDeleteDialog();
    }

    private static void triggerInstall(AppDetailActivity context) {
        context.installApp();
    }

    private static void triggerOpenFailedDialog(AppDetailActivity context) {
        context.showOpenFailedDialog();
    }

    private void installApp() {

        // The reference holds the same record object for the background task and both callbacks.
        AtomicReference<MultiInfo> reference = new AtomicReference<>();
        reference.set(appInfo);

        try {

//          对于已克隆的app做特殊处理
            VirtualCore virtualCore = VirtualCore.get();
            InstalledAppInfo installedAppInfo = virtualCore.getInstalledAppInfo(appInfo.getPkgName(), 0);
            // The plain name is kept, so numbering does not pile up on retries.
            if (unnumberedName == null)
                unnumberedName = appInfo.getAppName();

            if (installedAppInfo != null) {
                // For a package already in the virtual environment, the record takes the next user
                // id and a numbered name. For example, "Chat" with countUsers returning 2 becomes
                // userId 2 and "Chat3"; a new package keeps userId 0 and "Chat".
                int userId = VirtualAppManager.getInstance().countUsers(installedAppInfo);
                appInfo.setUserId(userId);
                appInfo.setAppName(unnumberedName + (userId + 1));
            } else {
                appInfo.setUserId(0);
                appInfo.setAppName(unnumberedName);
            }

            // doInstall runs as the task; an exception goes to onInstallFailed and a result to
            // onInstallResult.
            BackgroundTaskRunner.defer()
                    .when(()-> doInstall((reference)))
                    .fail(t-> onInstallFailed(reference, t))
                    .done(result-> onInstallResult(reference, result));
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private Boolean doInstall(AtomicReference<MultiInfo> reference) throws Exception {
        // On success the record is marked installed, stamped and saved, which also inserts a
        // record built by the fallback path. On failure, the partial install for this user is
        // removed.
        boolean ret = VirtualAppManager.getInstance().installForUser(appInfo.getPkgName(), appInfo.getUserId());
        if (ret) {
            reference.get().setInstall(true);
            reference.get().setInstallTime(System.currentTimeMillis());
            reference.get().save();
        }
        else {
            VirtualAppManager.getInstance().uninstallApp(reference.get().getPkgName(),
                    reference.get().getUserId());
        }

        return ret;
    }

    private void onInstallResult(AtomicReference<MultiInfo> reference, Boolean result) {

        // A successful install posts DirectlyAddEvent and launches only when the screen is in
        // front. A false result shows the launch status dialog.
        if (result) {
            if (reference.get() != null) {
                EventBus.getDefault().post(new DirectlyAddEvent(reference.get()));

                if (isForeground())
                    requestPermissionsAndLaunch();
            }
        } else showLaunchStatusDialog();

    }

    private void onInstallFailed(AtomicReference<MultiInfo> reference, Throwable t) {
        // Does nothing after the screen starts finishing; otherwise it removes the partial install
        // before reporting.
        if (isFinishing())
            return;

        VirtualAppManager.getInstance().uninstallApp(reference.get().getPkgName(), reference.get().getUserId());

        showLaunchStatusDialog();
    }

    private void clearAppData() {
        // Clears this user's data for the package, then sleeps like the delete task so the loading
        // view stays up.
        VirtualAppManager.getInstance().clearUserData(appInfo.getPkgName(), appInfo.getUserId());
        BackgroundTaskRunner.sleep(2000);
    }

    private void onClearDataDone(Void aVoid) {
        binding.loadingClearData.setVisibility(View.GONE);
        ToastUtils.show(R.string.done);
    }

    public void requestPermissionsAndLaunch() {
        // Resets both flags so the receiver reports this new attempt.
        launchFailed = false;
        launching = false;

        Set<String> permissionsSet = VirtualAppManager.getInstance().getNotGrantedPermissions(appInfo.getPkgName());

        // Missing permissions are requested with code 110. onRequestPermissionsResult then
        // launches whatever the user chose; with nothing missing, the launch starts after 50 ms.
        if (permissionsSet.size() > 0) {
            permissionPending = true;

            ActivityCompat.requestPermissions(this,
                    permissionsSet.toArray(new String[0]), 110);
        } else
            BackgroundTaskRunner.postDelayed(50, this::launchApp);
    }

    private void launchApp() {
        VirtualAppManager.getInstance().openApp(this, appInfo.getPkgName(), appInfo.getUserId());
    }

    public void showLaunchStatusDialog() {
        // Each call builds a fresh dialog and dismisses any one still showing.
        if (launchStatusDialog != null && launchStatusDialog.isShowing())
            launchStatusDialog.dismiss();

        (launchStatusDialog = new LaunchDialog(getContext(), R.style.Custom_dialog))
                .setListener(new LaunchDialog.Listener() {
            @Override
            public void onRetry() {
                // Retry resets the flags, opens the app directly if it is installed, and otherwise
                // runs the whole install again.
                launching = false;
                launchFailed = false;

                if (appInfo.isInstall())
                    VirtualAppManager.getInstance().openApp(AppDetailActivity.this, appInfo.getPkgName(), appInfo.getUserId());
                else
                    triggerInstall(AppDetailActivity.this);

                launchStatusDialog.dismiss();
            }

            @Override
            public void onClose() { }

            @Override
            public void onShowDetail() {
                // The error dialog with the app details opens 500 ms later.
                BackgroundTaskRunner.postDelayed(500, this::onOpenFailed);
            }

            private void onOpenFailed() {
                triggerOpenFailedDialog(AppDetailActivity.this);
            }

        }).build();

        // In the background, the built dialog waits for onResume. In the foreground, it shows and
        // the open button is hidden.
        if (!isFinishing()) {
            if (!isForeground()) {
                pendingLaunchDialog = true;
                return;
            }

            launchStatusDialog.show();
            openButton.setVisibility(View.INVISIBLE);
        }
    }

    public void onClick(View v) {


        // Repeated fast taps on the same view id are dropped.
        if (isFinishing() || AppUtils.isFastClick(v.getId()))
            return;

        int viewId = v.getId();
        if (viewId == R.id.ib_back)
            finish();
        else if (viewId == R.id.btn_open) {
            // The button is hidden at once; onResume shows it again unless a permission request is
            // pending.
            openButton.setVisibility(View.INVISIBLE);

            if (appInfo != null) {
                if (appInfo.isInstall())
                    requestPermissionsAndLaunch();
                else
                    installApp();

            } else {
                ToastUtils.show(R.string.open_failed);
                finish();
            }
        } else if (viewId == R.id.app_rename)
            showRenameDialog();
        else if (viewId == R.id.app_remove) {
            // When an interstitial is loaded it runs first, and the delete dialog opens only if
            // its callback reports the remove type.
            if (InterstitialAdManager.getInstance().isAdLoaded())
                InterstitialAdManager.getInstance().showAd("type_remove_app", new OnDoneListener() {
                    @Override
                    public void onDone(String name) {
                        if ("type_remove_app".equals(name))
                            triggerDeleteDialog(AppDetailActivity.this);
                    }
                });
            else
                showDeleteDialog();
        }
        else if (viewId == R.id.app_shortcut) {
            // VIP users see the tip first. Others go to the trial screen with shortcut pending,
            // and if they return as VIP, checkPendingAction makes the shortcut directly, skipping
            // the tip and the permission hint.
            if (FaceApp.getInstance().isVip())
                showShortcutTip();
            else {
                clickStyle = ClickStyle.shortcut;
                showFastOpenTip();
            }
        } else if (viewId == R.id.tv_clear_data)
            showClearCacheDialog();
    }

    private void startClearData() {
        // The loading view stays up until onClearDataDone hides it.
        binding.loadingClearData.setVisibility(View.VISIBLE);
        BackgroundTaskRunner.defer().when(this::clearAppData).done(this::onClearDataDone);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the tip, rename and clear-cache dialogs are closed on pause; the delete, launch
        // status and error dialogs are left as they are.
        if (fastOpenDialog != null && fastOpenDialog.isShowing())
            fastOpenDialog.dismiss();
        if (shortcutTipDialog != null && shortcutTipDialog.isShowing())
            shortcutTipDialog.dismiss();


        if (renameDialog != null)
            renameDialog.dismiss();

        if (clearCacheDialog != null)
            clearCacheDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop without a pending clickStyle closes the screen; a pending request keeps it
        // alive until it returns.
        if (clickStyle == null)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerLaunchReceiver in initViews.
        if (launchReceiver != null)
            unregisterReceiver(launchReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the open button again unless this resume comes back from the permission dialog;
        // the flag is consumed either way.
        if (!permissionPending)
            openButton.setVisibility(View.VISIBLE);
        permissionPending = false;

        // The checkbox shows true only for VIP users with the preference on, so a lapsed VIP sees
        // it unchecked.
        skipDetailCheckBox.setChecked(FaceApp.getInstance().isVip() && PrefsHelper.isSkipDetail());

        if (pendingLaunchDialog)
            if (launchStatusDialog != null) {
                launchStatusDialog.show();
                pendingLaunchDialog = false;
            }

        // An error dialog left from before is closed on return.
        if (openFailedDialog != null && openFailedDialog.isShowing())
            openFailedDialog.dismiss();

        // Runs after 50 ms, giving the resume time to complete before isForeground is checked.
        BackgroundTaskRunner.postDelayed(50, this::checkPendingAction);
    }

    /**
     * Every finish path releases the native ad and the interstitial before the activity closes.
     */
    @Override
    public void finish() {
        releaseNativeAd();
        super.finish();
    }

    private void releaseNativeAd() {
        // A shown ad is removed by its type and a replacement load starts, so a later screen does
        // not reuse it.
        if (nativeAd != null && nativeBean != null) {
            NativeAdManager.getInstance().removeAd(nativeBean.getType());
            NativeAdManager.getInstance().reload();
            nativeAd = null;
            nativeAdRequested = false;
        }
        // A load still under way must not call back into the closed screen.
        NativeAdManager.getInstance().setListener(null);

        InterstitialAdManager.getInstance().cancel();
        InterstitialAdManager.getInstance().release();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 110 opens the app whatever the grant results were. It uses pkgName when the
        // record's package name is empty, and shows a toast and finishes when neither is usable.
        if (requestCode == 110)
            if (appInfo != null) {
                if (appInfo.getPkgName().isEmpty())
                    if (pkgName != null && !pkgName.isEmpty()) {
                        openButton.setVisibility(View.INVISIBLE);
                        VirtualAppManager.getInstance().openApp(this, pkgName, appInfo.getUserId());
                    }
                    else {
                        ToastUtils.show(R.string.open_failed);
                        finish();
                    }
                else {
                    openButton.setVisibility(View.INVISIBLE);
                    VirtualAppManager.getInstance().openApp(this, appInfo.getPkgName(), appInfo.getUserId());
                }
            } else {
                ToastUtils.show(R.string.open_failed);
                finish();
            }
    }

    /**
     * Back goes through finish, so the ads are released too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Pending action that checkPendingAction completes when a VIP user returns.
     */
    public enum ClickStyle {
        fastOpen,
        shortcut
    }
}
