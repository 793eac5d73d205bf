// Stand-in for the Meta Audience Network SDK (not the real SDK; ads never fill).
package com.facebook.ads;

public interface Ad {
}
