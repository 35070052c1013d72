package app.virtual;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.soltator.accountmaster.pro.FaceApp;

import java.util.Random;

/**
 * The user's test group, drawn once and kept, and a few stored values.
 */
public class AbTestHelper {
    /**
     * Keys in the preferences file "ab_test". Renaming one orphans the value stored under the old
     * key.
     */
    private static final String GROUP = "group";
    private static final String LATEST_VERSION = "latest_version_code";
    private static final String LAST_OPEN_TIME = "last_open_time";
    private static final String PERMISSION_DENIED = "permission_denied";

    private static SharedPreferences prefs() {
        return FaceApp.getApp().getSharedPreferences("ab_test", Context.MODE_PRIVATE);
    }

    /** "A" or "B", drawn at random on the first call and kept. */
    public static synchronized String getGroup() {
        // Synchronized so two first calls cannot draw different groups. apply() updates the
        // in-memory preferences at once, so later reads see the group before it reaches disk.
        String group = prefs().getString(GROUP, null);
        if (group == null) {
            group = new Random().nextBoolean() ? "A" : "B";
            prefs().edit().putString(GROUP, group).apply();
        }
        return group;
    }

    public static boolean isTrialEnabled() {
        // Group A gets the trial and group B does not.
        return "A".equals(getGroup());
    }

    /**
     * No update source exists here: false until a newer version code is stored under
     * LATEST_VERSION.
     */
    public static boolean hasNewVersion() {
        try {
            FaceApp app = FaceApp.getApp();
            long current = PackageInfoCompat.getLongVersionCode(app.getPackageManager().getPackageInfo(app.getPackageName(), 0));
            // The default 0 is never above an installed version code, so nothing stored gives
            // false.
            return prefs().getLong(LATEST_VERSION, 0) > current;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setLastOpenTime(long ms) {
        prefs().edit().putLong(LAST_OPEN_TIME, ms).apply();
    }

    /** Stores whether the last permission request was denied. */
    public static void setPermissionDenied(boolean denied) {
        prefs().edit().putBoolean(PERMISSION_DENIED, denied).apply();
    }

    /** Whether the last permission request was denied. */
    public static boolean isPermissionDenied() {
        return prefs().getBoolean(PERMISSION_DENIED, false);
    }
}
