// Stand-in for Google Play Billing (no Play Store is reachable here): it answers
// "not paid" - no purchases exist unless a test fills BillingClient.StandIn.ownedProducts.
// Written from this project's calls only; holds just the members the app uses.

package com.android.billingclient.api;

/** Outcome of a billing call: a response code from {@link BillingClient.BillingResponseCode}. */
public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
