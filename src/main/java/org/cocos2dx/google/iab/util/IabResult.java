package org.cocos2dx.google.iab.util;

import com.android.billingclient.api.BillingClient;

/**
 * The result of a billing operation: a response code and a message for the log.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }
}
