/*
 * Holds a purchase token; this stub's build() skips the real builder's check for an unset token.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's parameters of a consume: the purchase token.
 */
public class ConsumeParams {
    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
