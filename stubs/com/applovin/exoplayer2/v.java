// Stand-in for the ads SDK's format type com.applovin.exoplayer2.v: SessionHelper only names it as
// a parameter type, so it is a bare type with no members.
package com.applovin.exoplayer2;

public final class v {
}
