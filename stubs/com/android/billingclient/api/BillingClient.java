/*
 * Store state lives in static collections, so every client built during a run sees the same
 * products, purchases to give and owned purchases; each client keeps only its own listener and
 * ready flag.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's client (the billing service isn't here). It connects at once and
 * answers every call on the caller's thread. The store it talks to knows no product and owns no
 * purchase until a test's own call adds one: a buy ends USER_CANCELED, that is unpaid, unless a
 * test set up the purchase that it gives.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sPurchasesToGive = new LinkedHashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests: the store knows this product. */
    public static void addProduct(SkuDetails details) {
        sProducts.put(details.getSku(), details);
    }

    /** For tests: a buy of the purchase's product is paid and gives this purchase. */
    public static void setUpPurchase(Purchase purchase) {
        sPurchasesToGive.put(purchase.getProducts().get(0), purchase);
    }

    /**
     * The context is ignored here; the real library uses it to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(), mReady ? new ArrayList<>(sOwned) : new ArrayList<>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (mReady && sProducts.containsKey(sku)) {
                details.add(sProducts.get(sku));
            }
        }
        listener.onSkuDetailsResponse(result(), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.getSkuDetails();
        Purchase purchase = sku == null ? null : sPurchasesToGive.get(sku.getSku());
        int code = BillingResponseCode.USER_CANCELED;
        if (!mReady) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (sku == null) {
            code = BillingResponseCode.DEVELOPER_ERROR;
        } else if (!sProducts.containsKey(sku.getSku())) {
            code = BillingResponseCode.ITEM_UNAVAILABLE;
        } else if (sOwned.contains(purchase)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (purchase != null) {
            code = BillingResponseCode.OK;
            sOwned.add(purchase);
        }
        BillingResult result = new BillingResult(code);
        mListener.onPurchasesUpdated(result, code == BillingResponseCode.OK ? Collections.singletonList(purchase) : null);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : sOwned) {
            if (mReady && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                sOwned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        listener.onConsumeResponse(new BillingResult(mReady ? code : BillingResponseCode.SERVICE_DISCONNECTED),
                params.getPurchaseToken());
    }

    private BillingResult result() {
        return new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        /**
         * An empty body here; in the real library this call turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
