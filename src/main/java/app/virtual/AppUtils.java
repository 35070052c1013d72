package app.virtual;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /** Taps on the same view closer together than this count as one. */
    private static final long FAST_CLICK_MS = 500;
    /**
     * A single last tap is shared by all views, so a tap on another view starts a new window.
     */
    private static int lastClickId;
    private static long lastClickTime;

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return BackgroundTaskRunner.dpToPx(context, dp);
    }

    /** True when the same view was tapped less than FAST_CLICK_MS ago. */
    public static boolean isFastClick(int viewId) {
        // elapsedRealtime does not jump when the user changes the clock.
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastClickId && now - lastClickTime < FAST_CLICK_MS;
        // Every call records its tap, so taps 400 ms apart keep counting as fast after the first.
        lastClickId = viewId;
        lastClickTime = now;
        return fast;
    }

    public static void openAppSettings(Context context, String pkg) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** ColorOS's permission manager; this app's settings page where the device has none. */
    public static void openOppoPermissionSettings(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting an activity that does not exist throws ActivityNotFoundException, so it is
        // resolved first.
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
        else
            openAppSettings(context, context.getPackageName());
    }

    /** The day, so a Once tag carrying it is done once a day. */
    public static String getOnceTagSuffix() {
        // Locale.US keeps the digits ASCII. The day follows the device time zone, so it changes at
        // local midnight.
        return new SimpleDateFormat("_yyyyMMdd", Locale.US).format(new Date());
    }
}
