/*
 * Runs the one-time Play Billing purchase that unlocks the premium upgrade, and lets the user
 * restore it. On creation it connects the billing client and, once connected, queries the details
 * of the single product id, caching them in mIapSku and showing the price. The buy button launches
 * the billing flow with those details. Results arrive in onPurchasesUpdated, which acknowledges
 * the purchase, records ownership under IAP_COMPLETE in the "tos_prefs" preferences, and posts to
 * mHandler to show a completion dialog that returns RESULT_OK. The restore button re-reads owned
 * purchases to set the same flag, and a debug-only button consumes the purchase so it can be
 * bought again.
 */
package com.cyveno.diary;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class IAPActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Preference key in "tos_prefs" that marks the upgrade as owned; launchPurchaseFlow reads it,
     * and onPurchasesUpdated and restoreAsync write it.
     */
    public static final String IAP_COMPLETE = "iap_complete";
    private BillingClient mBillingClient;
    private FirebaseAnalytics mFirebaseAnalytics;

    SharedPreferences mSp;
    Handler mHandler;
    public static final String SKU_PREMIUM_UPGRADE = "remove_ads_upgrade";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iap);

        init();
    }

    void init() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addInset();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mSp = getSharedPreferences("tos_prefs", MODE_PRIVATE);

        // Shows the completion dialog for onPurchasesUpdated. The message content is ignored, so
        // any message shows the dialog, and its OK button sets RESULT_OK and finishes the
        // activity.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showError(getString(R.string.purchase_complete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, false);

                super.handleMessage(msg);
            }
        };

        //Billing
        PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // This activity is the client's purchase listener, so every billing-flow result comes back
        // through onPurchasesUpdated. Pending purchases are enabled for one-time products.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases(pendingParams).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Utils.log("onBillingSetupFinished " + billingResult.getResponseCode());

                // Product details are requested only after a successful setup. Otherwise mIapSku
                // stays null, and tapping buy shows the generic error.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryItems();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This only logs; the button handlers check isReady before each billing call.
                Utils.log("onBillingServiceDisconnected");
            }
        });

        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBillingClient.isReady()) {
                    restoreAsync();
                } else
                    showError(getString(R.string.iap_gen_issue), null);
            }
        });

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBillingClient.isReady()) {
                    launchPurchaseFlow();
                } else
                    showError(getString(R.string.iap_gen_issue), null);
            }
        });

        // The consume button is visible and wired only in logging builds.
        if (Utils.LOG_ENABLED) {

            findViewById(R.id.consume_iap).setVisibility(View.VISIBLE);
            findViewById(R.id.consume_iap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBillingClient.isReady()) {

                        consumeAsync();

                    }
                }
            });
        }

    }



    void launchPurchaseFlow() {

        // A locally recorded purchase ends the flow with a message; its OK button finishes the
        // activity without setting a result.
        if (mSp.getBoolean(IAP_COMPLETE, false)) {
            showError(getString(R.string.purchased_already), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            return;
        }

        // mIapSku is set only after queryItems has found the product. If buy is tapped before that
        // asynchronous query returns, the generic error is shown.
        if (mBillingClient.isReady() && mIapSku != null) {
            mFirebaseAnalytics.logEvent("IAP_START", new Bundle());

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            // mIapSku is filled in by queryProductDetailsAsync()
                            .setProductDetails(mIapSku)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            mBillingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            showError(getString(R.string.iap_gen_issue), null);
        }

    }

    /**
     * Details of the upgrade product, set in the queryItems callback. It stays null until then, or
     * if the store does not return that id.
     */
    ProductDetails mIapSku;

    /**
     * Requests details for the single INAPP product id. The callback scans the returned list for
     * that id and stops at the first match.
     */
    void queryItems() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_PREMIUM_UPGRADE)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(productList);

        mBillingClient.queryProductDetailsAsync(builder.build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult queryProductDetailsResult) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                            if (productDetailsList != null) {
                                for (ProductDetails pd : productDetailsList) {
                                        Utils.log("Product detail : " + pd.toString());
                                        if (SKU_PREMIUM_UPGRADE.equals(pd.getProductId())) {
                                            mIapSku = pd;

                                            ProductDetails.OneTimePurchaseOfferDetails details = mIapSku.getOneTimePurchaseOfferDetails();
                                            // The price is shown only when one-time offer details
                                            // exist. updatePrice posts to the UI thread, so it is
                                            // safe to call from this callback.
                                            if(details != null){
                                                updatePrice(details.getFormattedPrice());
                                            }
                                            break;
                                        }

                                }

                                // The toast appears only when the query succeeded but no entry
                                // matched. A failed response or a null list shows nothing.
                                if (mIapSku == null) {
                                    Toast.makeText(IAPActivity.this, getString(R.string.try_later), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
        );

    }

    /**
     * Inserts the store's already formatted price as the single argument of the iap_price format
     * string and sets it on the price view, on the UI thread.
     */
    void updatePrice(final String price) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.price)).setText(String.format(getString(R.string.iap_price), price));
            }
        });
    }

    @Override
    protected void onDestroy() {
        mBillingClient.endConnection();

        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Utils.log("onPurchasesUpdated");

        boolean purchased = false;
        if (purchases != null) {

            Utils.log("purchases : " + purchases.size());

            for (Purchase purchase : purchases) {

                String suk = purchase.getProducts().get(0);

                Utils.log("sku : " + suk);

                if (SKU_PREMIUM_UPGRADE.equals(suk)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The purchase is acknowledged only once; an already acknowledged purchase
                    // still sets the flag.
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }
                    mSp.edit().putBoolean(IAP_COMPLETE, true).commit();
                    purchased = true;
                }
            }

            // After the loop the flag is overwritten with the loop result. A non-null list with no
            // purchased upgrade therefore clears the flag to false, while a null list leaves it
            // unchanged.
            mSp.edit().putBoolean(IAP_COMPLETE, purchased).commit();

        } else {
            Utils.log("purchase list is null");
        }

        if (purchased) {
            Utils.log("showing ok dialog...");

            mDestroyed = false;
            // The dialog is shown through mHandler rather than directly from this callback.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The state and acknowledgement guards repeat the caller's checks, so this method is also safe
     * to call on its own. The IAP_COMPLETE analytics event is logged on every acknowledgement
     * response, whatever its code; the code itself goes only to cLog.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            Bundle params = new Bundle();
                            mFirebaseAnalytics.logEvent("IAP_COMPLETE", params);

                            Utils.cLog("Ack result : " + billingResult.getResponseCode());
                        }
                    });
        }
    }

    /**
     * Re-reads owned INAPP purchases. Each matching purchased record logs IAP_VERIFIED and shows
     * the verified dialog, whose OK button finishes the activity. RESULT_OK is set only when the
     * flag was previously false, so the caller sees success only for a new unlock. The response
     * code is not checked, so a null list leads to the failure dialog.
     */
    void restoreAsync() {
        QueryPurchasesParams queryPurchase = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(queryPurchase, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                boolean verified = false;
                if (list != null) {

                    Utils.log("purchase count : " + list.size());
                    for (Purchase record : list) {
                        if (SKU_PREMIUM_UPGRADE.equals(record.getProducts().get(0))
                                && record.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            mFirebaseAnalytics.logEvent("IAP_VERIFIED", new Bundle());
                            verified = true;

                            if (!mSp.getBoolean(IAP_COMPLETE, false)) {
                                setResult(RESULT_OK);

                                mSp.edit().putBoolean(IAP_COMPLETE, true).commit();
                            }

                            showError(getString(R.string.purchase_verified), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, false);
                        }
                    }
                }

                if (!verified) {
                    // This button's handler does nothing more, so the user stays on the screen.
                    showError(getString(R.string.purchase_verify_failed), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        });

    }


    /**
     * Consumes every owned purchase whose first product id matches, in any state, so the upgrade
     * can be bought again. The local IAP_COMPLETE flag is not cleared here.
     */
    void consumeAsync() {
        QueryPurchasesParams queryPurchase = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(queryPurchase, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if (list != null) {
                    for (Purchase purchase : list) {

                        String suk = purchase.getProducts().get(0);

                        if (SKU_PREMIUM_UPGRADE.equals(suk)) {

                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                    // The consume result is only logged.
                                    Utils.log("Item consume response : " + billingResult.getResponseCode());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

}
