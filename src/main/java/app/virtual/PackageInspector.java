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

    /**
     * The cloned package, or null when no clone of it exists. Its data belongs to the package, so it
     * is answered whichever users hold a clone.
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        // Only packages the engine holds are answered. A package that is only on the device gives
        // null.
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return null;
        }
        try {
            return VirtualCore.getPm().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
