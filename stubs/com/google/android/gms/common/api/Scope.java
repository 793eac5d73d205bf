// Stand-in for Google Play services sign-in (not the real service): an OAuth scope URI.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String scopeUri) {
        if (scopeUri == null || scopeUri.trim().isEmpty()) {
            throw new IllegalArgumentException("scopeUri must not be empty");
        }
        uri = scopeUri;
    }

    public String getScopeUri() {
        return uri;
    }
}
