package app.virtual;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltator.accountmaster.pro.FaceApp;

/**
 * Unread badges of clones, kept per package and user in the preferences "badges". Nothing here
 * receives the clones' notifications, so a count stays at what is stored (0 unless recorded); a
 * clone with badges switched off shows 0.
 */
public class BadgeManager {

    private static final BadgeManager INSTANCE = new BadgeManager();

    public static BadgeManager get() {
        return INSTANCE;
    }

    public void setEnabled(String packageName, boolean enable, int userId) {
        // Keys carry both package and user, so clones of one app are switched separately.
        prefs().edit().putBoolean("enabled_" + packageName + "_" + userId, enable).apply();
    }

    public int getUnreadCount(String packageName, int userId) {
        SharedPreferences prefs = prefs();
        // The default is true, so badges stay on until switched off.
        if (!prefs.getBoolean("enabled_" + packageName + "_" + userId, true)) {
            return 0;
        }
        // Nothing in this class writes the unread_ keys.
        return prefs.getInt("unread_" + packageName + "_" + userId, 0);
    }

    private SharedPreferences prefs() {
        return FaceApp.getApp().getSharedPreferences("badges", Context.MODE_PRIVATE);
    }
}
