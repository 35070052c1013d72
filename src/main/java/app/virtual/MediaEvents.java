/*
 * No-op static hooks that take an object of type c; every method ignores its arguments and returns
 * without any effect.
 */
package app.virtual;

import com.applovin.exoplayer2.b.h.c;

/**
 * Empty default callbacks.
 */
public final class MediaEvents {
    public static void reportStart(c mediaPlayer,long duration) {
    }

    public static void reportError(c mediaPlayer,Exception exception){
    }

    public static void reportEnd(c mediaPlayer){
    }

    public static void reportPosition(c mediaPlayer,long position){
    }
}
