/*
 * Reads and writes flags and the gesture string in the private preferences file app_prefs. Each
 * call fetches the file through FaceApp.getApp(), so the application's onCreate must have run
 * first. Writes use apply(), so a read right after a write sees the new value while the disk write
 * finishes in the background.
 */
package app.virtual;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soltator.accountmaster.pro.FaceApp;

/**
 * The app's stored settings. The gesture lock counts as created once a gesture is saved.
 */
public class PrefsHelper {
    /**
     * These are keys within app_prefs, and renaming one orphans the value saved under the old key.
     */
    private static final String NOTIFICATION = "notification_enabled";
    private static final String GESTURE = "gesture";
    private static final String GESTURE_GUIDE_SHOWN = "gesture_guide_shown";
    private static final String SKIP_DETAIL = "skip_detail";
    private static final String HAS_CLONED = "has_cloned";
    private static final String DATA_CHANGED = "data_changed";

    private static SharedPreferences prefs() {
        return FaceApp.getApp().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isNotificationEnabled() {
        // Notifications default to on, while every other flag here defaults to off.
        return prefs().getBoolean(NOTIFICATION, true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean(NOTIFICATION, enabled).apply();
    }

    public static boolean isGestureCreated() {
        // Null and empty both count as no gesture, so saving an empty string turns the lock off.
        return !TextUtils.isEmpty(getGesture());
    }

    public static String getGesture() {
        return prefs().getString(GESTURE, null);
    }

    public static void setGesture(String gesture) {
        // Passing null removes the key, which also makes isGestureCreated return false.
        prefs().edit().putString(GESTURE, gesture).apply();
    }

    public static boolean isGestureGuideShown() {
        return prefs().getBoolean(GESTURE_GUIDE_SHOWN, false);
    }

    public static void setGestureGuideShown(boolean shown) {
        prefs().edit().putBoolean(GESTURE_GUIDE_SHOWN, shown).apply();
    }

    public static boolean isSkipDetail() {
        return prefs().getBoolean(SKIP_DETAIL, false);
    }

    public static void setSkipDetail(boolean skip) {
        prefs().edit().putBoolean(SKIP_DETAIL, skip).apply();
    }

    public static void setHasCloned(boolean hasCloned) {
        prefs().edit().putBoolean(HAS_CLONED, hasCloned).apply();
    }

    public static void setDataChanged(boolean changed) {
        prefs().edit().putBoolean(DATA_CHANGED, changed).apply();
    }
}
