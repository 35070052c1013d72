package app.virtual;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soltator.accountmaster.pro.FaceApp;
import com.xd.pisces.client.core.VirtualCore;
import com.xd.pisces.remote.InstalledAppInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Device package data and the clones the engine holds.
 */
public class AppInfoManager {

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    public static AppInfoManager get() {
        return INSTANCE;
    }

    /** The package on the device, or null when it is not there. */
    public PackageInfo getPackageInfo(String packageName) {
        try {
            return FaceApp.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Each cloned package with the users it is installed for. */
    public Map<String, LinkedList<Integer>> getUserMap() {
        // LinkedHashMap keeps the order in which the engine lists its packages.
        Map<String, LinkedList<Integer>> map = new LinkedHashMap<>();
        // Each user list follows the order of getInstalledUsers.
        for (InstalledAppInfo info : VirtualCore.get().getInstalledApps(0)) {
            LinkedList<Integer> users = new LinkedList<>();
            for (int userId : info.getInstalledUsers()) {
                users.add(userId);
            }
            // A package listed twice keeps only its last user list.
            map.put(info.packageName, users);
        }
        return map;
    }

    /** Whether the package was installed from Google Play. */
    @SuppressWarnings("deprecation")
    public static boolean isGooglePlayApp(Context context, String packageName) {
        // A sideloaded package has a null installer, giving false. For a package not on the device
        // the call throws IllegalArgumentException.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(packageName));
    }
}
