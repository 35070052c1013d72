/*
 * Static hooks over an h instance: createSession ignores all its arguments, and startSession and
 * stopSession do nothing.
 */
package app.virtual;

import android.os.Looper;

import com.applovin.exoplayer2.d.g;
import com.applovin.exoplayer2.d.h;
import com.applovin.exoplayer2.v;

/**
 * Empty default session callbacks.
 */
public final class SessionHelper {
    /**
     * Returns the empty session reference.
     */
    public static h.a createSession(h drmSessionManager,
                                                  Looper playbackLooper,
                                                  g.a mediaSourceEventDispatcher,v format) {
        // Every call yields the same static h.a.b value, so no two returned sessions can be told
        // apart.
        return h.a.b;
    }

    public static void startSession(h drmSessionManager){
    }

    public static void stopSession(h drmSessionManager){
    }

}
