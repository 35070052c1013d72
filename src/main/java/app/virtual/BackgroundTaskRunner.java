package app.virtual;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * Background work: defer().when(...) runs a task in the background and calls done/fail on the
 * main thread; postDelayed runs on the main looper.
 */
public class BackgroundTaskRunner {
    /**
     * One manager is shared by all callers.
     */
    private static final AndroidDeferredManager manager = new AndroidDeferredManager();

    public static AndroidDeferredManager defer() {
        return manager;
    }

    public static void postDelayed(long ms, Runnable r) {
        // Posting to the main looper runs r on the UI thread, whichever thread posts.
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller see it. The sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded: 10 dp at density 2.625 is 26.25 px, giving 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
