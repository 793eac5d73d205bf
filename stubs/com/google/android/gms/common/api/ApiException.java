// Stand-in for Google Play services sign-in (not the real service): a failed API call, carrying
// a status code (4 = sign-in required, 12501 = sign-in cancelled or no account returned).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
