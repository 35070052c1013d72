package app.virtual;

import android.content.Context;
import android.util.Log;

/**
 * Event logging. No analytics backend exists in this build, so events go to the log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * The context is ignored, and every caller shares one tracker.
     */
    public static AnalyticsTracker get(Context context) {
        return instance;
    }

    public void logEvent(String event, String key, String value) {
        // A null key or value prints as "null".
        Log.i(TAG, event + ": " + key + " = " + value);
    }
}
