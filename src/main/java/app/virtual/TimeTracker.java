/*
 * reportPosition is a no-op; both the v argument and the time are ignored.
 */
package app.virtual;

import com.applovin.exoplayer2.k.v;

/**
 * Empty default callback.
 */
public final class TimeTracker {
    public static void reportPosition(v player,long time) {
    }
}
