package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's result: a response code of BillingClient.BillingResponseCode.
 */
public class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
