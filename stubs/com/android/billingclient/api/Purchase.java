// Stand-in for Google Play Billing (no Play Store is reachable here): it answers
// "not paid" - no purchases exist unless a test fills BillingClient.StandIn.ownedProducts.
// Written from this project's calls only; holds just the members the app uses.

package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A purchase of one product. The stand-in only ever makes these for products a test has put
 * in {@link BillingClient.StandIn#ownedProducts}.
 */
public final class Purchase {

    private final String productId;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String productId, int purchaseState, boolean acknowledged) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return BillingClient.tokenFor(productId);
    }

    @Override
    public String toString() {
        return "Purchase{product=" + productId + ", state=" + purchaseState
                + ", acknowledged=" + acknowledged + "}";
    }

    public static final class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
