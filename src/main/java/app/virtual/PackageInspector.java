package app.virtual;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xd.pisces.client.core.VirtualCore;

/**
 * Package data of clones, through the engine.
 */
public class PackageInspector {

    private static final PackageInspector INSTANCE = new PackageInspector();

    public static PackageInspector get() {
        return INSTANCE;
    }

    /** The package as installed for that user, or null when it is not installed for the user. */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        if (!VirtualCore.get().isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        try {
            return VirtualCore.getPm().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
