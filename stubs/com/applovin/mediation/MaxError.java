// Stand-in for the AppLovin MAX SDK (not the real SDK; ads never fill).
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** No mediated network is involved in the stand-in, so this is always empty. */
    public String getMediatedNetworkErrorMessage() {
        return "";
    }
}
