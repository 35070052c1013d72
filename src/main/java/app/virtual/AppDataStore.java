package app.virtual;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.xd.pisces.client.core.VirtualCore;
import com.xd.pisces.remote.InstalledAppInfo;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jonathanfinerty.once.Once;

/**
 * The MultiInfo rows of the launchpad and the device apps they are made from.
 */
public class AppDataStore {

    private static final AppDataStore INSTANCE = new AppDataStore();

    public static AppDataStore getInstance() {
        return INSTANCE;
    }

    /** Saved rows that are installed clones. */
    public static int getCloneCount() {
        // The install flag is stored as 1 for true.
        return LitePal.where("install = ?", "1").count(MultiInfo.class);
    }

    /**
     * An unsaved MultiInfo for the same package, for the next free user id of the engine (0 when
     * the package is not installed), with name, icon and version copied; it is a first open.
     */
    public MultiInfo createClone(MultiInfo app) {
        InstalledAppInfo installed = VirtualCore.get().getInstalledAppInfo(app.getPkgName(), 0);
        MultiInfo clone = new MultiInfo();
        clone.setPkgName(app.getPkgName());
        // A package the engine does not hold for user 0 starts at user 0.
        clone.setUserId(installed == null ? 0 : VirtualAppManager.getInstance().countUsers(installed));
        clone.setAppName(app.getAppName());
        clone.setAppIcon(app.getAppIcon());
        clone.setAppVersion(app.getAppVersion());
        clone.setFirstOpen(true);
        return clone;
    }

    /** The saved row for that package and user, or null. */
    public MultiInfo find(String packageName, int userId) {
        // LitePal takes its where arguments as strings, so the user id is converted.
        return LitePal.where("pkgName = ? and userId = ?", packageName, String.valueOf(userId))
                .findFirst(MultiInfo.class);
    }

    /** The device's launchable apps other than this one, as unsaved rows. */
    public List<MultiInfo> loadApps() {
        return launchableApps(false);
    }

    /**
     * Saves each app as a row not yet installed, for user 0, unless that package already has a
     * row for user 0; then marks "finish_init_data" done.
     */
    public void saveApps(List<MultiInfo> apps) {
        for (MultiInfo app : apps) {
            // Checking user 0 keeps repeat calls from saving a package twice. An existing row is
            // left as it is, install flag included.
            if (find(app.getPkgName(), 0) == null) {
                app.setInstall(false);
                app.setUserId(0);
                app.save();
            }
        }
        // Marked done even when every app already had a row or the list was empty.
        Once.markDone("finish_init_data");
    }

    /** The device's launchable system apps, as unsaved rows. */
    public List<MultiInfo> getSystemApps() {
        return launchableApps(true);
    }

    private List<MultiInfo> launchableApps(boolean systemOnly) {
        PackageManager pm = FaceApp.getApp().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<>();
        // Seeding the set keeps this app out. It also drops a package reached again through a
        // second launcher activity.
        seen.add(FaceApp.getApp().getPackageName());
        List<MultiInfo> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            if (!seen.add(info.packageName)
                    || (systemOnly && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                continue;
            }
            MultiInfo app = new MultiInfo();
            app.setPkgName(info.packageName);
            app.setAppName(info.loadLabel(pm).toString());
            app.setAppIcon(AppIconUtils.drawableToBytes(info.loadIcon(pm)));
            try {
                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                // versionName may itself be null.
                app.setAppVersion(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays empty
            }
            apps.add(app);
        }
        return apps;
    }
}
