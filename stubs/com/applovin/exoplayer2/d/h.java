// Stand-in for the ads SDK's session manager type com.applovin.exoplayer2.d.h: SessionHelper takes
// an h and answers the constant h.a.b (the empty session reference), so that is all there is.
package com.applovin.exoplayer2.d;

public interface h {
    interface a {
        /** The empty session reference. */
        a b = new a() {
        };
    }
}
