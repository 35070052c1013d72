/*
 * Sends debug messages to Logcat through Log.d with the given tag.
 */
package app.virtual;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
