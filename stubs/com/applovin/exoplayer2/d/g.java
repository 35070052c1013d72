// Stand-in for the ads SDK's type com.applovin.exoplayer2.d.g and its nested g.a (a media source
// event dispatcher): SessionHelper only names g.a as a parameter type, so both are bare types.
package com.applovin.exoplayer2.d;

public interface g {
    final class a {
    }
}
