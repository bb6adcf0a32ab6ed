/*
 * Holds a product type; build() here accepts an unset type, which the real builder rejects.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's parameters of an owned-purchases query.
 */
public class QueryPurchasesParams {
    private String mProductType;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return mProductType;
    }

    public static class Builder {
        private final QueryPurchasesParams mParams = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            mParams.mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return mParams;
        }
    }
}
