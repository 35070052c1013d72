/*
 * Shows a waiting screen while a cloned app is opened through VirtualAppManager for one user id,
 * and offers recovery actions if the launch stalls. The clone is named by a package name and a
 * MultiInfo record. initViews registers a receiver for launch-status broadcasts, binds the views,
 * and then checks for runtime permissions the clone still lacks. Once those are settled,
 * startLaunch starts a looping dots animation, a ten-second hint timer and the open call. A launch
 * status of 3 closes the screen, while a missing status or an expired timer swaps the animation
 * for an action button; a failed open can restart the whole process through SplashActivity.
 */
package com.soltator.accountmaster.pro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.base.BaseActivity;
import com.soltator.accountmaster.pro.databinding.ActivityLoadingBinding;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.soltator.accountmaster.pro.widget.NumberProgressBar;
import com.xd.pisces.client.core.VirtualCore;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import app.virtual.AbTestHelper;
import app.virtual.AppIconUtils;
import app.virtual.AppUtils;
import app.virtual.BackgroundTaskRunner;
import app.virtual.ConfirmDialog;
import app.virtual.PermissionPickerDialog;
import app.virtual.ToastUtils;
import app.virtual.VirtualAppManager;

public class LoadingActivity extends BaseActivity<ActivityLoadingBinding> {
    /**
     * Intent extra key under which launch() stores the MultiInfo; bindViews reads it back.
     */
    public static final String keyAppInfo = "key_app_info";
    private String packageName = "";
    private static final String keyPackageName = "MODEL_ARGUMENT";
    /**
     * User slot of the clone; it falls back to 0 when no MultiInfo was passed, and above 0 it adds
     * a number to the displayed name.
     */
    private int userId;
    private static final String keyFirst = "key_first";
    /**
     * Request code that ties onRequestPermissionsResult back to the request sent from the
     * permission dialog.
     */
    private static final int permissionRequestCode = 10000;
    /**
     * Comes from the keyFirst extra and only picks which event name the receiver and the hint
     * timer report under.
     */
    private boolean firstLaunch;
    private long lastResumeTime;

    private MultiInfo appInfo;

    private ImageView appIcon;
    private String appName;
    private String appVersion;
    private String channelName;
    private String buildTag;
    private String buildDate;

    private TextView appNameView;
    private Button actionButton;
    private NumberProgressBar progressBar;
    private RelativeLayout dotsProgress;
    private TextView hintsView;

    private String preparingText;

    /**
     * Ticks every 10 s during a launch; hintStep counts its ticks, picks the hint text and goes
     * back to 0 when the timer gives up.
     */
    private Timer hintTimer;
    private int hintStep;
    /**
     * The newest dots set; the end listener compares against it so that only this set keeps
     * looping.
     */
    private AnimatorSet dotsAnimator;

    private ConfirmDialog restartDialog;

    @Override
    public ActivityLoadingBinding createBinding(@NonNull @NotNull LayoutInflater layoutInflater) {
        return ActivityLoadingBinding.inflate(layoutInflater);
    }

    @Override
    public void initViews() {
        // The receiver is registered before permissions are checked, so a status broadcast from a
        // launch started by checkPermissions is not missed.
        registerLaunchReceiver();
        bindViews();
        checkPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer and the animator keeps them from posting view updates to a destroyed
        // activity, and a showing dialog is dismissed so its window is not leaked.
        if (hintTimer != null) {
            hintTimer.cancel();
        }
        if (dotsAnimator != null) {
            dotsAnimator.cancel();
        }
        // The receiver is always registered in initViews, so it is unregistered here on every destroy.
        if (launchReceiver != null) {
            unregisterReceiver(launchReceiver);
        }
        if (restartDialog != null && restartDialog.isShowing()) {
            restartDialog.dismiss();
        }
    }

    private void registerLaunchReceiver() {
        IntentFilter launchFilter = new IntentFilter("_VA_|action_status_app_launch");
        registerReceiver(launchReceiver, launchFilter);
    }

    private void bindViews() {
        appInfo = getIntent().getParcelableExtra(keyAppInfo);
        userId = appInfo != null ? appInfo.getUserId() : 0;
        packageName = getIntent().getStringExtra(keyPackageName);
        // An empty package name ends view setup early. initViews() still goes on to checkPermissions
        // with the empty name.
        if (TextUtils.isEmpty(packageName)) {
            ToastUtils.show(R.string.open_failed);
            return;
        }

        appIcon = findViewById(R.id.app_icon);

        if (appInfo != null) {
            appIcon.setImageDrawable(AppIconUtils.toDrawable(appInfo.getAppIcon()));
            appName = appInfo.getAppName();
        } else {
            appIcon.setImageResource(R.mipmap.ic_launcher);
            appName = packageName;
        }

        appNameView = findViewById(R.id.app_name);
        dotsProgress = findViewById(R.id.dots_progress);
        hintsView = findViewById(R.id.hints);
        progressBar = findViewById(R.id.number_progress);
        actionButton = findViewById(R.id.action);

        // launch() never puts keyFirst, so screens opened through it get false here.
        firstLaunch = getIntent().getBooleanExtra(keyFirst, false);

        // Above user 0 the name gets userId + 1 appended; userId 1, for example, shows the name
        // followed by 2, while userId 0 shows the plain name. Without a MultiInfo the word "app"
        // is used instead.
        if (userId > 0) {
            preparingText = getString(R.string.preparing) + (appInfo != null ? appInfo.getAppName() + (userId + 1) : "app") + ", " + getString(R.string.wait);
        } else {
            preparingText = getString(R.string.preparing) + (appInfo != null ? appInfo.getAppName() : "app") + ", " + getString(R.string.wait);
        }

        appNameView.setText(preparingText);

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the last permission request was denied, the button opens this app's own
                // settings page and closes the screen. Otherwise it uninstalls the clone for this userId and then
                // checks it again and relaunches.
                if (AbTestHelper.isPermissionDenied()) {
                    AppUtils.openAppSettings(LoadingActivity.this, "com.soltator.accountmaster.pro");
                    finish();
                } else {
                    // Uninstalling runs as a deferred task, and its done callback calls
                    // checkAndLaunch.
                    BackgroundTaskRunner.defer()
                            .when(() -> uninstallApp())
                            .done(result -> onUninstallDone(result));
                }
            }

            private void uninstallApp() {
                VirtualAppManager.getInstance().uninstallApp(packageName, userId);
            }

            private void onUninstallDone(Void result) {
                checkAndLaunch();
            }

        });
    }

    private void checkPermissions() {
        try {
            // A null or empty set means nothing is missing, so the launch starts right away; an
            // exception from the query also falls through to launching.
            Set<String> permissions = VirtualAppManager.getInstance().getNotGrantedPermissions(packageName);
            if (permissions != null && permissions.size() > 0) {
                PermissionPickerDialog dialog = new PermissionPickerDialog(this, R.style.Custom_dialog);
                // Confirming the dialog sends the system request. The result arrives in
                // onRequestPermissionsResult, which is what starts the launch on this path.
                dialog.setConfirmListener((pickerDialog, view) -> requestPermissions(permissions, pickerDialog, view))
                        .build();
                dialog.show();
            } else {
                BackgroundTaskRunner.defer().when(() -> startLaunch());
            }
        } catch (Exception exception) {
            BackgroundTaskRunner.defer().when(() -> startLaunch());
            exception.printStackTrace();
        }
    }

    private void requestPermissions(Set<String> permissions, PermissionPickerDialog dialog, View view) {
        // The Set is turned into the String[] the platform call needs, and its results come
        // back under permissionRequestCode.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // The launch is started whatever the user chose, before the results are read. An empty
            // result, as when the request is interrupted, returns without touching the stored
            // denied flag, so the previous value stays.
            BackgroundTaskRunner.defer().when(() -> startLaunch());
            if (permissions.length == 0 || grantResults.length == 0) {
                return;
            }

            // One denial marks the whole request as denied; results GRANTED, DENIED give true. The
            // flag is stored in finally, so it is saved even if the loop throws, such as when
            // grantResults is shorter than permissions.
            boolean denied = false;
            try {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                        recordEvent("权限拒绝", "" + permissions[i]);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                AbTestHelper.setPermissionDenied(denied);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    public BroadcastReceiver launchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver runs on the main thread, so refreshActionState can touch views
            // directly. The local userId shadows the field and only feeds the event text.
            if (intent != null) {
                int status = -1;
                if (intent.hasExtra("extra_app_launch_status")) {
                    status = intent.getIntExtra("extra_app_launch_status", -1);
                }
                int userId = -1;
                if (intent.hasExtra("extra_app_launch_userid")) {
                    userId = intent.getIntExtra("extra_app_launch_userid", -1);
                }
                String process = "";
                if (intent.hasExtra("extra_app_launch_pkg")) {
                    process = intent.getStringExtra("extra_app_launch_pkg");
                }
                recordEvent(firstLaunch ? "start_app" : "start_app_2", "status:" + status + ", userId:" + userId + ", process:" + process);
                // Status 3 closes the loading screen. A broadcast without a status reads as -1 and
                // shows the action button instead, and any other status is only recorded.
                if (status == 3) {
                    finish();
                } else if (status == -1) {
                    refreshActionState();
                }
            }
        }
    };

    /**
     * Relaunch path after the button's uninstall: the installed-state query runs deferred, and its
     * completion calls startLaunch. If setting up that task throws, the MultiInfo record is
     * deleted and the restart dialog is offered instead.
     */
    private void checkAndLaunch() {
        try {
            BackgroundTaskRunner.defer()
                    .when(() -> queryAppState())
                    .done(result -> onStateChecked(result));
        } catch (Exception e) {
            BackgroundTaskRunner.defer()
                    .when(() -> {
                        deleteAppInfo();
                    })
                    .done(result -> onDeleteDone(result));
        }
    }

    private Boolean queryAppState() throws Exception {
        return VirtualAppManager.getInstance().isInstalledForUser(packageName, userId);
    }

    private void onStateChecked(Boolean result) {
        startLaunch();
    }

    private void deleteAppInfo() {
        appInfo.delete();
    }

    private void onDeleteDone(Void result) {
        showRestartDialog();
    }

    /**
     * View work is posted with runOnUiThread, so this can be called from the deferred tasks as
     * well as from the UI thread. Each call restarts the hint timer and replaces the dots set.
     */
    private void startLaunch() {
        runOnUiThread(() -> playDotsAnimation());
        startHintTimer();

        try {
            VirtualAppManager.getInstance().openApp(this, packageName, userId);
        } catch (Throwable e) {
            e.printStackTrace();
            // The restart dialog is offered only when VirtualCore.h().X() returns false; otherwise
            // the failure is only printed.
            if (!VirtualCore.h().X()) {
                runOnUiThread(() -> showRestartDialog());
            }
        }
    }

    private void restartApp() {
        try {
            recordEvent("restart_app", packageName);
            // SplashActivity is scheduled through AlarmManager 100 ms ahead, and then the process
            // kills itself, so the app comes back as a fresh process. FLAG_CANCEL_CURRENT replaces
            // any earlier pending intent with the same request code, here the string resource id.
            // FLAG_IMMUTABLE is added from API 23, where it exists.
            Intent intent = new Intent(this, SplashActivity.class);
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_CANCEL_CURRENT;
            PendingIntent restartIntent = PendingIntent.getActivity(this, R.string.app_name, intent, flag);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Throwable e) {

        }
    }

    private void showRestartDialog() {
        // Either button ends this screen: the left one closes it, and the right one restarts the
        // whole process.
        restartDialog = new ConfirmDialog(this, R.style.Custom_dialog);
        restartDialog.setTitleRes(R.string.dlg_remind)
                .setContentRes(R.string.restart_app)
                .setRightTextRes(R.string.yes)
                .setLeftTextRes(R.string.not_now)
                .setOnRightClickListener((dialog, view) -> onRestartConfirmed(dialog, view))
                .setOnLeftClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClick(ConfirmDialog dialog, View view) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build();
        // Showing a dialog for an activity that is finishing or whose window is gone throws
        // BadTokenException; the check and the catch drop the dialog in those cases.
        try {
            if (!isFinishing()) {
                restartDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void onRestartConfirmed(ConfirmDialog dialog, View view) {
        dialog.dismiss();
        restartApp();
    }

    private void hideDotsProgress() {
        dotsProgress.setVisibility(View.INVISIBLE);
    }

    private String buildReportInfo(String pkg) {
        StringBuilder builder = new StringBuilder();
        builder.append("appInfo:").append(pkg).append("|")
                .append(appVersion).append("|")
                .append(buildTag).append("|")
                .append(buildDate);
        builder.append(", modelInfo:").append("3.6.00").append("|").append(Build.VERSION.SDK_INT).append("|")
                .append(Build.MODEL).append("|").append(channelName);
        return builder.toString();
    }

    private void recordEvent(String event, String info) {
        // Events are not reported.
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as a service or the
     * application context.
     */
    public static void launch(Context context, MultiInfo info, String pkg) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(keyAppInfo, info);
        intent.putExtra(keyPackageName, pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void playDotsAnimation() {
        // These fields are null when bindViews returned early on an empty package name, so the
        // views are looked up directly instead.
        if (dotsProgress != null) {
            dotsProgress.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dots_progress).setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.number_progress).setVisibility(View.INVISIBLE);
        }

        ImageView dot1 = findViewById(R.id.iv_dot1);
        ImageView dot2 = findViewById(R.id.iv_dot2);
        ImageView dot3 = findViewById(R.id.iv_dot3);

        // The outer setDuration(500) is applied to every child and overrides dot 1's 200 ms, so
        // each dot shrinks from full size to 0 over 500 ms. Dot 1 runs from 0 to 500 ms, dot 2
        // from 150 to 650 ms and dot 3 from 300 to 800 ms. Each restart begins again at scale 1
        // because the start values are explicit.
        AnimatorSet allAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleXAni1 = ObjectAnimator.ofFloat(dot1, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAni1 = ObjectAnimator.ofFloat(dot1, "scaleY", 1f, 0f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.setDuration(200);
        animatorSet1.playTogether(scaleXAni1, scaleYAni1);

        ObjectAnimator scaleXAni2 = ObjectAnimator.ofFloat(dot2, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAni2 = ObjectAnimator.ofFloat(dot2, "scaleY", 1f, 0f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(scaleXAni2, scaleYAni2);
        animatorSet2.setStartDelay(150);


        ObjectAnimator scaleXAni3 = ObjectAnimator.ofFloat(dot3, "scaleX", 1f, 0f);
        ObjectAnimator scaleYAni3 = ObjectAnimator.ofFloat(dot3, "scaleY", 1f, 0f);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(scaleXAni3, scaleYAni3);
        animatorSet3.setStartDelay(300);

        allAnimatorSet.playTogether(animatorSet1, animatorSet2, animatorSet3);
        allAnimatorSet.setDuration(500);

        allAnimatorSet.start();
        dotsAnimator = allAnimatorSet;

        // The listener is added after start() but still receives the end event. Restarting the
        // same set on each end makes the dots loop until the activity is destroyed or a later
        // launch starts a new set.
        allAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != dotsAnimator || isDestroyed())
                    return;
                try {
                    animation.start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startHintTimer() {
        String event = firstLaunch ? "start_app" : "start_app_2";
        if (hintTimer != null) {
            hintTimer.cancel();
        }
        hintTimer = new Timer();
        // The first tick comes after 100 ms with hintStep 0, so it only advances the counter, and
        // hints then change every 10 s. Step 1 at about 10.1 s shows the delete hint and steps 2
        // to 5 follow. Step 6 matches no branch and keeps the text, and step 7 at about 70.1 s
        // shows the action button and stops the timer.
        hintTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the timer's own thread, so the step is copied into a local before
                // the UI update is posted.
                if (hintsView != null && hintStep > 0) {
                    int step = hintStep;
                    runOnUiThread(() -> updateHint(step));
                    recordEvent(event, packageName + " launch more than " + (hintStep * 10) + " s");
                }
                hintStep++;
            }

            // Runs on the UI thread after the timer thread has posted it. The hint is picked from
            // the step of the tick that posted it, whatever hintStep is by then.
            private void updateHint(int step) {
                if (step == 1) {
                    hintsView.setText(R.string.hints_del_app);
                } else if (step == 2) {
                    hintsView.setText(R.string.hints_first_open);
                } else if (step == 3) {
                    hintsView.setText(R.string.hints_app_optimize);
                } else if (step == 4) {
                    hintsView.setText(R.string.hints_app_optimize);
                } else if (step == 5) {
                    hintsView.setText(R.string.hints_app_again);
                } else if (step > 6) {
                    refreshActionState();
                    // Cancelling from inside the posted update stops further ticks. hintStep
                    // returns to 0, so a later startHintTimer begins again from the first hint.
                    hintTimer.cancel();
                    hintStep = 0;
                }
            }
        }, 100, 10000);
    }

    private void showAppActionState(String pkg) {
        // Hiding the dots is posted to the view's queue rather than done at once;
        // refreshActionState also hides them directly after this call.
        actionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        dotsProgress.post(() -> hideDotsProgress());

        // The update texts appear only when pkg equals this app's own package name, which
        // refreshActionState passes as a literal when permissions were denied. Any other package
        // gets the uninstall texts for the clone.
        if (getPackageName().equals(pkg)) {
            appNameView.setText(R.string.updating);
            actionButton.setTag(R.id.action, pkg);
            actionButton.setText(R.string.dlg_update_app_tips);
            hintsView.setText(R.string.dlg_update_app_content);
        } else {
            appNameView.setText(R.string.title_app_uninstall);
            actionButton.setTag(R.id.action, pkg);
            actionButton.setText(R.string.action_app_uninstall);
            hintsView.setText(R.string.hints_app_uninstall);
        }
    }

    private void updateProgress(int progress) {
        hintTimer.cancel();
        dotsProgress.setVisibility(View.INVISIBLE);
        hintsView.setText(R.string.hints_updating);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        appNameView.setText(R.string.updating);
    }

    private void refreshActionState() {
        // An empty package name left bindViews before the views were found: no action to show.
        if (actionButton == null) {
            return;
        }
        // Getting past the null check means every view is bound, since actionButton is the last
        // one bindViews finds. Both callers, the receiver and the hint update, run on the UI
        // thread. The denied flag picks which texts showAppActionState shows.
        if (AbTestHelper.isPermissionDenied()) {
            showAppActionState("com.soltator.accountmaster.pro");
        } else {
            showAppActionState(packageName);
        }
        actionButton.setVisibility(View.VISIBLE);
        dotsProgress.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

}
