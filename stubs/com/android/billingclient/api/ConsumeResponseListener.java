// Stand-in for Google Play Billing (no Play Store is reachable here): it answers
// "not paid" - no purchases exist unless a test fills BillingClient.StandIn.ownedProducts.
// Written from this project's calls only; holds just the members the app uses.

package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
