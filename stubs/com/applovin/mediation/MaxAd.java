// Stand-in for the AppLovin MAX SDK (not the real SDK; ads never fill).
package com.applovin.mediation;

public interface MaxAd {
}
