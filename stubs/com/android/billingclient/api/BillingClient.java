// Stand-in for Google Play Billing's BillingClient (no Play Store is reachable here): it
// answers "not paid". Connecting succeeds, but the store offers no product, so product details
// come back empty (a purchase can't be made) and purchase queries come back empty - unless
// a test has put the product id in StandIn.ownedProducts (test-only hook, see below).
// Written from this project's calls only; holds just the members the app uses.
// Like the real library, every answer is delivered later on the main looper.

package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {

    /**
     * TEST-ONLY hook. Production code must never touch this class.
     *
     * <p>Product ids in {@link #ownedProducts} count as paid for:
     * <ul>
     *   <li>{@code queryProductDetailsAsync} describes them (with a stand-in price); no other
 *       product is offered;</li>
 *   <li>{@code queryPurchasesAsync} (in-app type) lists a purchase for each of them,
     *       state {@link Purchase.PurchaseState#PURCHASED}, already acknowledged;</li>
     *   <li>{@code launchBillingFlow} for such a product completes: the
     *       {@link PurchasesUpdatedListener} gets OK with a new PURCHASED purchase that is
     *       not yet acknowledged (as a fresh purchase would be);</li>
     *   <li>{@code consumeAsync} on such a purchase removes the id from the list again.</li>
     * </ul>
     * Empty by default, which means nothing is paid. Tests that add ids should clear the list
     * afterwards, e.g. {@code BillingClient.StandIn.ownedProducts.clear()} in an @After method.
     */
    public static final class StandIn {

        public static final List<String> ownedProducts = new CopyOnWriteArrayList<>();

        private StandIn() {
        }
    }

    /** Product types, as passed to the params builders. */
    public static final class ProductType {

        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** Values of {@link BillingResult#getResponseCode()}. */
    public static final class BillingResponseCode {

        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    /** Price of the in-app products a test offers; the stand-in has no real price list. */
    private static final String STAND_IN_FORMATTED_PRICE = "$0.99";

    private static final String TOKEN_PREFIX = "stand-in-purchase-token:";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = STATE_DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException(
                        "Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null
                    || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException(
                        "Pending purchases for one-time products must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return state == STATE_CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (state == STATE_CLOSED) {
            // A client whose connection was ended cannot be reused.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(
                            result(BillingResponseCode.DEVELOPER_ERROR));
                }
            });
            return;
        }
        if (state == STATE_DISCONNECTED) {
            state = STATE_CONNECTING;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_CLOSED) {
                    return;
                }
                state = STATE_CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        state = STATE_CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(
                            result(BillingResponseCode.SERVICE_DISCONNECTED),
                            new QueryProductDetailsResult(
                                    Collections.<ProductDetails>emptyList()));
                }
            });
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (!StandIn.ownedProducts.contains(product.getProductId())) {
                // Not offered: the store knows no product a purchase could be made for.
                continue;
            }
            ProductDetails.OneTimePurchaseOfferDetails offer = null;
            if (ProductType.INAPP.equals(product.getProductType())) {
                offer = new ProductDetails.OneTimePurchaseOfferDetails(STAND_IN_FORMATTED_PRICE);
            }
            details.add(new ProductDetails(product.getProductId(), product.getProductType(),
                    offer));
        }
        final QueryProductDetailsResult answer =
                new QueryProductDetailsResult(Collections.unmodifiableList(details));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result(BillingResponseCode.OK), answer);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    final PurchasesResponseListener listener) {
        if (!isReady()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryPurchasesResponse(
                            result(BillingResponseCode.SERVICE_DISCONNECTED),
                            Collections.<Purchase>emptyList());
                }
            });
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        if (ProductType.INAPP.equals(params.getProductType())) {
            for (String productId : StandIn.ownedProducts) {
                purchases.add(new Purchase(productId, Purchase.PurchaseState.PURCHASED, true));
            }
        }
        final List<Purchase> answer = Collections.unmodifiableList(purchases);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), answer);
            }
        });
    }

    /**
     * Opens the (imaginary) purchase screen. Returns OK once the flow is "shown"; how it ended
     * reaches the PurchasesUpdatedListener: USER_CANCELED with no purchases, or - only for
     * products in {@link StandIn#ownedProducts} - OK with the completed purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final List<Purchase> bought = new ArrayList<>();
        boolean allPaid = true;
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            String productId = item.getProductDetails().getProductId();
            if (!StandIn.ownedProducts.contains(productId)) {
                allPaid = false;
                break;
            }
            bought.add(new Purchase(productId, Purchase.PurchaseState.PURCHASED, false));
        }
        if (allPaid) {
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.OK), Collections.unmodifiableList(bought));
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED), null);
                }
            });
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final int code = isReady()
                ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code;
        if (isReady()) {
            code = BillingResponseCode.OK;
            if (token.startsWith(TOKEN_PREFIX)) {
                // A consumed product is no longer owned.
                StandIn.ownedProducts.remove(token.substring(TOKEN_PREFIX.length()));
            }
        } else {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(code), token);
            }
        });
    }

    static String tokenFor(String productId) {
        return TOKEN_PREFIX + productId;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
