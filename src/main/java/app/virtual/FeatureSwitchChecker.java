package app.virtual;

import android.content.Context;

import com.soltator.accountmaster.pro.FaceApp;

/**
 * Stored feature switches (such as "banner_home" or "native_summary"), on unless stored off.
 */
public class FeatureSwitchChecker {

    public static boolean isEnabled(String name) {
        // A switch never stored reads true, so an unknown name counts as on.
        return FaceApp.getApp().getSharedPreferences("feature_switches", Context.MODE_PRIVATE).getBoolean(name, true);
    }
}
