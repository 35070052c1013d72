// Stand-in for the ads SDK's player type com.applovin.exoplayer2.k.v: TimeTracker only names it as
// a parameter type, so it is a bare type with no members.
package com.applovin.exoplayer2.k;

public interface v {
}
