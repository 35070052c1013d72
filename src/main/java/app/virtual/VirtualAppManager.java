/*
 * Wraps VirtualCore for the UI: per-user install, uninstall and data clearing, install and user
 * queries, permission and ABI checks, and app launching. A lazily created singleton caches
 * VirtualCore and its PackageManager. openApp logs analytics, registers uiCallback on the launch
 * intent, may show StartAnimActivity, then posts launchApp one second later. Launch results go out
 * as "_VA_|action_status_app_launch" broadcasts carrying status 3 on success or -1 on failure,
 * plus the user id and package name.
 */
package app.virtual;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.soltator.accountmaster.pro.ui.AppDetailActivity;
import com.soltator.accountmaster.pro.ui.StartAnimActivity;
import com.xd.pisces.client.core.VirtualCore;
import com.xd.pisces.remote.InstallOptions;
import com.xd.pisces.remote.InstalledAppInfo;
import com.xd.pisces.remote.VAppInstallerParams;
import com.xd.pisces.server.pm.parser.VPackage;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePal;

public class VirtualAppManager {

    public static final String TAG = "PiscesManager";

    /**
     * Reset to 0 by each launchApp call; otherwise it changes only through its setter and is never
     * read inside this class.
     */
    private int counterUiVisibleCount = 0;
    /**
     * Static but assigned by the instance constructor, so it is set once when the singleton is
     * built; getApkPath relies on it.
     */
    private static PackageManager packageManager;
    private String currentPackage;
    private VirtualCore virtualCore;

    /**
     * Bound to each launch intent in openApp; both callbacks broadcast the launch-status action,
     * with status 3 when the app opened and -1 when it failed.
     */
    private final VirtualCore.UiCallback uiCallback = new VirtualCore.UiCallback() {
        @Override
        public void onAppOpened(String pkgName, int userId) throws RemoteException {
            Intent intent = new Intent("_VA_|action_status_app_launch");
            intent.putExtra("extra_app_launch_status", 3);
            intent.putExtra("extra_app_launch_userid", userId);
            intent.putExtra("extra_app_launch_pkg", pkgName);

            FaceApp.getApp().sendBroadcast(intent);
        }

        @Override
        public void onOpenFailed(String pkgName, int userId) throws RemoteException {
            Intent intent = new Intent("_VA_|action_status_app_launch");
            intent.putExtra("extra_app_launch_status", -1);
            intent.putExtra("extra_app_launch_userid", userId);
            intent.putExtra("extra_app_launch_pkg", pkgName);

            FaceApp.getApp().sendBroadcast(intent);
        }
    };

    /**
     * The JVM initializes INSTANCE on first use of this holder class, which makes singleton
     * creation lazy and thread-safe without locking.
     */
    public static class InstanceHolder{
        private static VirtualAppManager INSTANCE = new VirtualAppManager();

        private InstanceHolder() {
        }

        public static VirtualAppManager getInstance(){
            return INSTANCE;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than an Activity.
     */
    private void launchStartAnim() {
        Intent swapIntent = new Intent(FaceApp.getApp(), StartAnimActivity.class);
        swapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FaceApp.getApp().startActivity(swapIntent);
    }


    /**
     * Runs from the task that openApp posts. It records the package and resets the visibility
     * counter before starting; a RuntimeException from the start becomes a status -1 broadcast,
     * while other throwables propagate to the runner.
     */
    private void launchApp(String pkg, Intent intent, int userId) {
        currentPackage = pkg;
        counterUiVisibleCount = 0;
        try {
            FaceApp.setLaunchingPackage(pkg);
            VirtualTaskRunner.get().startActivity(intent, userId);
        } catch (RuntimeException e) {
            Intent statusIntent = new Intent("_VA_|action_status_app_launch");
            statusIntent.putExtra("extra_app_launch_status", -1);
            statusIntent.putExtra("extra_app_launch_userid", userId);
            statusIntent.putExtra("extra_app_launch_pkg", pkg);

            FaceApp.getApp().sendBroadcast(statusIntent);
        }
    }

    public static VirtualAppManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private VirtualAppManager() {
        virtualCore = VirtualCore.get();
        packageManager = virtualCore.getPackageManager();
    }

    public void setCounterUiVisibleCount(int counterUiVisibleCount) {
        this.counterUiVisibleCount = counterUiVisibleCount;
    }

    /**
     * When the package is already installed for user 0, makes sure the target user exists and
     * installs the package as that user; otherwise installs from a package: URI with default
     * params, a path that takes no user id, and counts status 0 as success. Returns false without
     * a cached VirtualCore.
     */
    public boolean installForUser(String packageName, int userId) {
        if (virtualCore == null) {
            return false;
        }
        boolean isSuccess = false;
        InstalledAppInfo appInfo = VirtualCore.get().getInstalledAppInfo(packageName, 0);
        if (appInfo != null) {
            // A missing user is created and named from its id, e.g. userId 2 becomes "Multi3"; a
            // null result from createUser aborts with IllegalStateException.
            if (MultiUserStore.get().getUserInfo(userId) == null) {
                String name = "Multi" + (userId + 1);
                // create the missing user with flags 2
                if (MultiUserStore.get().createUser(name, 2) == null) {
                    throw new IllegalStateException();
                }
            }
            isSuccess = VirtualCore.get().installPackageAsUser(userId, packageName);
        } else {
            VAppInstallerParams installerParams = new VAppInstallerParams();
            Uri uri = Uri.parse("package:" + packageName);
            isSuccess = virtualCore.installPackage(uri, installerParams).status == 0;

        }
        return isSuccess;
    }

    /**
     * Proceeds only when email.apk exists in the APK directory; the install then uses a package:
     * URI for com.xd.xdemail, and its returned status is not used.
     */
    public void installEmailApp() {
        String apkPath = StoragePaths.get().getApkDir() + File.separator + "email.apk";
        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }
        try {
            Uri uri = Uri.parse("package:com.xd.xdemail");
            VAppInstallerParams installerParams = new VAppInstallerParams();
            int status = VirtualCore.get().installPackage(uri, installerParams).status;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the requested runtime permissions that the FaceApp application context does not
     * hold. Below Android M it returns an empty set, since permissions there are granted at
     * install. SMS send/receive and call-log reading are skipped, as are permissions outside
     * VPackage's runtime set. Null package info or a null permission array throws inside the try,
     * leaving the set partly or wholly empty.
     */
    public Set<String> getNotGrantedPermissions(String pkgName) {
        Set<String> ret = new HashSet<>();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return ret;
            }
            PackageInspector pm = PackageInspector.get();
            PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS, 0);

            for (String permission : pi.requestedPermissions) {
                if (Manifest.permission.RECEIVE_SMS.equals(permission)
                        || Manifest.permission.SEND_SMS.equals(permission)
                        || Manifest.permission.READ_CALL_LOG.equals(permission)) {
                    continue;
                }
                if (!VPackage.PermissionComponent.RUNTIME_PERMISSIONS.contains(permission)) {
                    continue;
                }
                if (ContextCompat.checkSelfPermission(FaceApp.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                    ret.add(permission);
                }
            }

        } catch (Exception e) {
            // failures yield the permissions collected so far
        }
        return ret;
    }

    /**
     * Uninstalls every app listed for user 0 from each user id it is installed for; needs a cached
     * VirtualCore, because getInstalledApps is null otherwise.
     */
    public void uninstallAllUsers() {
        for (InstalledAppInfo appInfo : getInstalledApps()) {
            for (int userId : getInstalledUsers(appInfo.packageName)) {
                VirtualCore.get().uninstallPackageAsUser(appInfo.packageName, userId);
            }
        }
    }

    public void uninstallApp(String packageName, int userId) {
        VirtualCore.get().uninstallPackageAsUser(packageName, userId);
    }

    /**
     * User ids 0 to 3 map to the second through fifth account strings; larger ids build an ordinal
     * as userId + 2 followed by "th", so userId 4 sums to 6 before the concatenation and gives
     * "6th".
     */
    public String getAccountTitle(Context context, int userId) {
        switch (userId) {
            case 0:
                return context.getString(R.string.second_account);
            case 1:
                return context.getString(R.string.third_account);
            case 2:
                return context.getString(R.string.fourth_account);
            case 3:
                return context.getString(R.string.fifth_account);
            default:
                return String.format(context.getString(R.string.s_account), userId + 2 + "th");
        }
    }

    /**
     * Prefers publicSourceDir and falls back to sourceDir; an unknown package or an empty path
     * gives the empty string rather than null.
     */
    public String getApkPath(String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String installPath = "";
        if (applicationInfo != null) {
            String publicSourceDir = applicationInfo.publicSourceDir;
            if (publicSourceDir == null) {
                publicSourceDir = applicationInfo.sourceDir;
            }
            installPath = TextUtils.isEmpty(publicSourceDir) ? "" : publicSourceDir;
        }
        return installPath;
    }

    public int getCounterUiVisibleCount() {
        return counterUiVisibleCount;
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public List<InstalledAppInfo> getInstalledApps() {
        return null != virtualCore ? virtualCore.getInstalledApps(0) : null;
    }

    public int getInstalledCount() {
        return null == virtualCore ? 0 : virtualCore.getInstalledAppCount();
    }

    /**
     * All MultiInfo rows from LitePal, ordered by the install column ascending.
     */
    public List<MultiInfo> getMultiInfos() {
        return LitePal.order("install asc").find(MultiInfo.class);
    }

    /**
     * Zero unless the package is installed and has install info for user 0; in that case, the
     * contiguous user count from countUsers.
     */
    public int getInstalledUserCount(MultiInfo appInfo) {
        int users = 0;
        if (getInstance().isInstalled(appInfo.getPkgName())) {
            InstalledAppInfo installedAppInfo =
                    VirtualCore.get().getInstalledAppInfo(appInfo.getPkgName(), 0);
            if (installedAppInfo != null) {
                users = countUsers(installedAppInfo);
            }
        }
        return users;
    }

    /**
     * Counts the leading user ids that equal their index, stopping at the first gap: [0,1,2] gives
     * 3, [0,1,3] gives 2 and [1,2] gives 0. It measures contiguous slots from 0, not all installed
     * users.
     */
    public int countUsers(InstalledAppInfo info) {
        int[] users = info.getInstalledUsers();
        int count = users.length;
        for (int i = 0; i < users.length; i++) {
            int user = users[i];
            if (user != i) {
                count = i;
                break;
            }
        }
        return count;
    }

    /**
     * Unlike getInstalledUsers, this lets a NullPointerException from VirtualCore propagate.
     */
    public int getUserCount(String packageName) {
        return null != virtualCore ? virtualCore.getPackageInstalledUsers(packageName).length : 0;
    }

    /**
     * Never null: an empty array is returned when VirtualCore is missing or the lookup throws
     * NullPointerException.
     */
    public int[] getInstalledUsers(String packageName) {
        int[] installedUsers = null;
        if (null != virtualCore) {
            try {
                installedUsers = virtualCore.getPackageInstalledUsers(packageName);
            } catch (NullPointerException e) {
                installedUsers = new int[0];
            }
        } else {
            installedUsers = new int[0];
        }
        return installedUsers;
    }

    /**
     * A missing core or any exception from the lookup reads as not installed.
     */
    public boolean isInstalled(String packageName) {
        boolean installed = false;
        if (virtualCore != null) {
            try {
                installed = virtualCore.isAppInstalled(packageName);
            } catch (Exception ignored) {
            }
        }
        return installed;
    }

    /**
     * Per-user variant of isInstalled, which likewise returns false on failure.
     */
    public boolean isInstalledForUser(String packageName, int userId) {
        boolean installed = false;
        if (virtualCore != null) {
            try {
                installed = virtualCore.isAppInstalledAsUser(userId, packageName);
            } catch (Exception ignored) {
            }
        }
        return installed;
    }

    /**
     * True when the APK's native library ABIs include a 64-bit one. If the APK lists none and the
     * fixed install options ask for the source-location APK, the installed application's library
     * info decides instead, reporting 64-bit when that info isn't 32-bit; a null result or any
     * throwable there gives false.
     */
    public boolean is64Bit(String packageName, String apkPath) {
        Set<String> set = ApkParser.getAbis(new File(apkPath).getPath());
        InstallOptions options =
                InstallOptions.makeOptions(true, false,
                        InstallOptions.UpdateStrategy.FORCE_UPDATE);
        if (set.isEmpty()) {
            if (options.useSourceLocationApk) {
                try {
                    ApkParser.BaseSoInfo so = ApkParser.getSoInfo(VirtualCore.getPm()
                                    .getApplicationInfo(packageName, 0),
                            true);
                    if (so != null) {
                        return !so.is32Bit();
                    }
                } catch (Throwable ignored) {
                }
            }
        } else if (ApkParser.has64BitAbi(set)) {
            return true;
        }
        return false;
    }



    /**
     * Logs an Open_App event when package info exists, then resolves the launch intent for the
     * user; without one it broadcasts status -1 and stops. The start animation is shown only when
     * called from AppDetailActivity.
     */
    public void openApp(Activity activity,String packageName, int userId) {
        PackageInfo packageInfo = AppInfoManager.get().getPackageInfo(packageName);
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int targetSdkVersion = applicationInfo.targetSdkVersion;
            String publicSourceDir = applicationInfo.publicSourceDir;
            if (publicSourceDir == null) {
                publicSourceDir = applicationInfo.sourceDir;
            }
            String versionName = packageInfo.versionName;
            // Pipe-separated key:value pairs, e.g.
            // "appName:Foo|versionName:1.2|is64bit:true|targetSdk:33|isGpApp:false", passed with
            // "package_userId" as the second argument.
            String paramsClear = "appName:" + applicationInfo.loadLabel(VirtualCore.getPm()).toString() + "|versionName:" + versionName + "|is64bit:" + is64Bit(packageName,
                    publicSourceDir) + "|targetSdk:" + targetSdkVersion + "|isGpApp:" + AppInfoManager.isGooglePlayApp(FaceApp.getApp(), packageName);
            AnalyticsTracker.get(FaceApp.getApp()).logEvent("Open_App", packageName + "_" + userId, paramsClear);
        }
        Intent intent = VirtualCore.get().getLaunchIntent(packageName, userId);
        if (intent == null) {

            Intent statusIntent = new Intent("_VA_|action_status_app_launch");
            statusIntent.putExtra("extra_app_launch_status", -1);
            statusIntent.putExtra("extra_app_launch_userid", userId);
            statusIntent.putExtra("extra_app_launch_pkg", packageName);

            FaceApp.getApp().sendBroadcast(statusIntent);
            return;
        }
        try {
            // The callback is bound before the delayed launch is posted; exceptions in this
            // synchronous part give a status -1 broadcast, while failures inside launchApp are
            // handled there.
            VirtualCore.get().setUiCallback(intent, uiCallback);
            if (activity instanceof AppDetailActivity) {
                launchStartAnim();
            }
            BackgroundTaskRunner.postDelayed(1000L, () -> launchApp(packageName, intent, userId));
        } catch (Throwable ignored) {

            Intent statusIntent = new Intent("_VA_|action_status_app_launch");
            statusIntent.putExtra("extra_app_launch_status", -1);
            statusIntent.putExtra("extra_app_launch_userid", userId);
            statusIntent.putExtra("extra_app_launch_pkg", packageName);

            FaceApp.getApp().sendBroadcast(statusIntent);
        }
    }

    /**
     * Calls BadgeManager.setEnabled with the flag for every package and user pair in
     * AppInfoManager's user map; nothing happens without a cached VirtualCore or when the map is
     * empty.
     */
    public void setEnabledForAll(boolean enable) {
        if (null != virtualCore) {
            AppInfoManager manager = AppInfoManager.get();
            Map<String, LinkedList<Integer>> map = manager.getUserMap();
            if (map.size() > 0) {
                for (Map.Entry<String, LinkedList<Integer>> entry : map.entrySet()) {
                    String packageName = entry.getKey();
                    for (Integer userId : entry.getValue()) {
                        BadgeManager.get().setEnabled(packageName, enable, userId);
                    }
                }
            }
        }
    }

    public void clearData(String packageName) {
        if (virtualCore != null) {
            virtualCore.clearPackage(packageName);
        }
    }

    /**
     * Per-user variant of clearData; both are no-ops without a cached VirtualCore.
     */
    public void clearUserData(String packageName, int userId) {
        if (virtualCore != null) {
            virtualCore.clearPackageAsUser(packageName, userId);
        }
    }

}
