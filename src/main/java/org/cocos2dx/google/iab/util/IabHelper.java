package org.cocos2dx.google.iab.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sysavel.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides convenience methods for in-app billing. You can create one instance of this
 * class for your application and use it to process in-app billing operations.
 * It provides asynchronous (non-blocking) methods for common in-app billing
 * operations, as well as signature verification of purchases.
 *
 * After instantiating, you must perform setup in order to start using the object.
 * To perform setup, call the {@link #startSetup} method and provide a listener;
 * that listener will be notified when setup is complete, after which (and not before)
 * you may call other methods.
 *
 * When you are done with this object, don't forget to call {@link #dispose}
 * to ensure proper cleanup. This object holds a connection to the billing
 * service, which is only closed when you dispose of it.
 */
public class IabHelper implements PurchasesUpdatedListener {

    /**
     * Result codes for GetSkuDetails; SUCCESS shares the value 0 with BillingResponseCode.OK,
     * while the failure codes sit at 101-103, clear of the small billing codes.
     */
    public static final int BILLING_CHECK_PRODUCT_NULL = 101;
    public static final int BILLING_CHECK_PRODUCT_EMPTY = 102;
    public static final int BILLING_CHECK_PRODUCT_FAIL = 103;
    public static final int BILLING_CHECK_PRODUCT_SUCCESS = 0;

    // Tag used for log output.
    public final String mDebugTag = "IabHelper";

    private BillingClient m_BillingClient = null;

    boolean mSetupDone = false;

    boolean mDisposed = false;

    private Purchase m_CurrentPurchase = null;
    private List<Purchase> m_arrCurrentPurchases = null;

    // The public key to verify the purchase Signature.
    String mSignatureBase64 = null;

    /**
     * The helper's own codes are in the -1000 range, apart from the 0-8 billing codes, the 101-103
     * check codes and the -1 used on disconnect.
     */
    public static final int IABHELPER_ERROR_BASE = -1000; // Base value of the helper's own error codes.
    public static final int IABHELPER_VERIFICATION_FAILED = -1003; // Failed to verify signature.

    /**
     * Maps only the four check codes to text; any other code yields an empty string.
     */
    private String GetBillingResponseMsg(int nResp) {
        String strRet = "";

        switch (nResp) {
            case BILLING_CHECK_PRODUCT_NULL:
                strRet = "Billing Check Product Null";
                break;
            case BILLING_CHECK_PRODUCT_EMPTY:
                strRet = "Billing Check Product empty";
                break;
            case BILLING_CHECK_PRODUCT_FAIL:
                strRet = "Billing Check Product Fail";
                break;
            case BILLING_CHECK_PRODUCT_SUCCESS:
                strRet = "Billing Check Product Success";
                break;
            default:
                break;
        }

        return strRet;
    }


    // Context we were passed during initialization

    Activity m_Activity;

    // Listener that's called when we finish an asynchronous purchase
    OnIabPurchaseFinishedListener mPurchaseListener;


    /**
     * Creates an instance. After creation, it will not yet be ready to use. You must perform
     * setup by calling {@link #startSetup} and wait for setup to complete. This constructor does not
     * block and is safe to call from a UI thread.
     *
     * @param act                 The Activity used to connect to the billing service and launch purchases.
     * @param base64PublicKey     Your application's public key, Base64-encoded, used to verify purchases.
     */
    public IabHelper(Activity act, String base64PublicKey) {
        this.m_Activity = act;
        this.mSignatureBase64 = base64PublicKey;

        logDebug("IAB helper created.");
    }

    /**
     * Starts the setup process. This will start up the setup process asynchronously.
     * You will be notified through the listener when the setup process is complete.
     * This method is safe to call from a UI thread.
     *
     * @param listener The listener to notify when the setup process is complete.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // If already set up, can't do it again.
        checkNotDisposed();
        // Only a successful setup sets mSetupDone, so after a failed or disconnected setup
        // startSetup may be called again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        if (m_Activity == null) {
            throw new IllegalArgumentException("activity must be 'Not Null'");
        }
        // An existing client is reused; a disconnect nulls it, so the next setup builds a fresh
        // one.
        if (m_BillingClient == null) {
            // setListener(this) routes every purchase update from the billing service to
            // onPurchasesUpdated.
            m_BillingClient = BillingClient.newBuilder(m_Activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

                // Dropping the client makes isSetupDone return false and forces a new client on
                // the next startSetup; the listener gets SERVICE_DISCONNECTED.
                m_BillingClient = null;
                listener.onIabSetupFinished(new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "onBillingServiceDisconnected"));
            }

            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                // Once disposed, the setup result is dropped and the listener is never called.
                if (mDisposed) return;
                logDebug("onBillingSetupFinished");

                // Only OK marks the helper ready; any other code is passed through to the listener
                // unchanged.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mSetupDone = true;
                    if( listener != null )
                    {
                        listener.onIabSetupFinished(new IabResult(result.getResponseCode(), "onBillingSetupFinished successful."));
                    }
                } else {
                    mSetupDone = false;
                    if( listener != null )
                    {
                        listener.onIabSetupFinished(new IabResult(result.getResponseCode(), "onBillingSetupFinished not ok"));

                    }
                }
            }
        });
    }

    /**
     * Needs both the flag and a live client, since a disconnect clears the client but not
     * mSetupDone.
     */
    public boolean isSetupDone() {
        if (mSetupDone && m_BillingClient != null) {
            return true;
        }

        return false;
    }

    /**
     * Dispose of object, releasing resources. It's very important to call this
     * method when you are done with this object. It will release any resources
     * used by it such as service connections. Naturally, once the object is
     * disposed of, it can't be used again.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Safe to call twice: the client is null-checked and the fields are only reset.
        mSetupDone = false;
        if (m_BillingClient != null) {
            logDebug("Unbinding from service.");
            m_BillingClient.endConnection();
        }

        m_BillingClient = null;
        // From here on, every method that calls checkNotDisposed throws.
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * Callback that notifies when the setup process completes.
     */
    public interface OnIabSetupFinishedListener {

        /**
         * Called to notify that setup is complete.
         *
         * @param result The result of the setup process.
         */
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Listener that notifies when a purchase finishes. You must implement this interface
     * to receive the result of purchase requests.
     */
    public interface OnIabPurchaseFinishedListener {

        /**
         * Called to notify that an in-app purchase finished.
         *
         * @param result The result of the purchase.
         * @param info   The last received purchase information
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Listener that notifies when a consume operation finishes.
     */
    public interface OnConsumeFinishedListener {

        /**
         * Called to notify that a consume operation finished.
         *
         * @param purchase The purchase that was (or was to be) consumed.
         * @param result   The result of the consume operation.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Callback that notifies when a check Product operation gets completed.
     */
    public interface OnIabPurchaseCheckProductListener {

        /**
         * Called to notify that an check Product operation gets completed.
         *
         * @param result The result of the check Product operation.
         * @param skuDetails The SkuDetails that were queried.
         */
        void CheckProduct(IabResult result, SkuDetails skuDetails);
    }

    /**
     * Logs the start of an asynchronous operation.
     */
    private void flagStartAsync(String refString) {
        logDebug("Starting async operation: " + refString);
    }

    private void logDebug(String msg) {
        Logger.d(mDebugTag, msg);
    }

    private void logError(String msg) {
        Logger.e(mDebugTag, "In-app billing error: " + msg);
    }

    /**
     * Maps billing codes 0-8 to text, e.g. 3 gives "3:Billing Unavailable"; out of range, -1 gives
     * "-1:Unknown" and 12 gives "12:Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item Unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item Not Owned").split("/");

        if (code < 0 || code >= iab_msgs.length) {
            return String.valueOf(code) + ":Unknown";
        } else {
            return iab_msgs[code];
        }
    }

    /**
     * Launches the purchase UI.
     *
     * @param skuDetail   The product ID that purchase UI shows
     * @param listener    The listener to notify the purchase statement
     * @param obfuscatedAccountId obfuscated user id
     */
    public void launchPurchaseFlow(final SkuDetails skuDetail, final OnIabPurchaseFinishedListener listener, String obfuscatedAccountId) {

        // These checks throw before the listener is stored, so a rejected call leaves the previous
        // listener in place.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + skuDetail);

        // Replaces any earlier listener; the purchase result arrives later through
        // onPurchasesUpdated, not from this method.
        mPurchaseListener = listener;

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();

        // The returned result is only logged; the listener is told only through
        // onPurchasesUpdated.
        BillingResult responseCode = m_BillingClient.launchBillingFlow(m_Activity, flowParams);

        logDebug("BillingResult : " + responseCode.getResponseCode());

    }

    /**
     * Called by the billing client for every purchase update, including ones not started by
     * launchPurchaseFlow.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {

        logDebug("onPurchasesUpdated result : " + result.getResponseCode());
        IabResult r;
        // Only the first purchase in the list is verified and reported to the listener.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            m_CurrentPurchase = purchases.get(0);

            String itemInfo      = m_CurrentPurchase.getOriginalJson();
            String signature     = m_CurrentPurchase.getSignature();
            // Checked against the key given to the constructor; on failure the listener gets -1003
            // instead of the billing code.
            boolean result_purchase = Security.verifyPurchase(mSignatureBase64, itemInfo, signature);

            if (result_purchase) {

                logDebug("onPurchasesUpdated purchase signature verification Success for productId " + m_CurrentPurchase.getProducts().get(0));
                r = new IabResult(result.getResponseCode(), "Success");
            }
            else
            {
                logError("Purchase signature verification FAILED for productId " + m_CurrentPurchase.getProducts().get(0));
                r = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for productId " + m_CurrentPurchase.getProducts().get(0));
            }


        }
        else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            r = new IabResult(result.getResponseCode(), "User canceled.");
        }
        else
        {
            // Other billing codes are passed through with an empty message.
            r = new IabResult(result.getResponseCode(), "");
        }

        // On cancel or error the purchase passed is the one stored by the last OK update, or null
        // if none arrived yet.
        if (mPurchaseListener != null) {
            mPurchaseListener.onIabPurchaseFinished(r, m_CurrentPurchase);
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Requires setup, but does not check for dispose. Queries one INAPP product id; the listener
     * receives 0, 102 or 103.
     */
    public void GetSkuDetails(final String strProductId, final OnIabPurchaseCheckProductListener listener)
    {
        checkSetupDone("GetSkuDetails");
        flagStartAsync("GetSkuDetails");

        List<String> skuList = new ArrayList<> ();
        skuList.add(strProductId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        m_BillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            SkuDetails skuDetails = null;
                            // Only the first entry is used; a null or empty list reports EMPTY
                            // with null details.
                            if( skuDetailsList != null && !skuDetailsList.isEmpty() )
                            {
                                skuDetails = skuDetailsList.get(0);
                                listener.CheckProduct(new IabResult(BILLING_CHECK_PRODUCT_SUCCESS, GetBillingResponseMsg(BILLING_CHECK_PRODUCT_SUCCESS)), skuDetails);
                            }
                            else {

                                listener.CheckProduct(new IabResult(BILLING_CHECK_PRODUCT_EMPTY, GetBillingResponseMsg(BILLING_CHECK_PRODUCT_EMPTY)), null);

                            }

                        }
                        else
                        {
                            // Every non-OK billing code collapses to FAIL (103), so the original
                            // code is not passed on.
                            listener.CheckProduct(new IabResult(BILLING_CHECK_PRODUCT_FAIL, GetBillingResponseMsg(BILLING_CHECK_PRODUCT_FAIL)), null);
                        }
                    }
                });
    }

    /**
     * Without a billing client this returns an empty list; only INAPP purchases are queried.
     */
    public List<Purchase> GetPurchase()
    {
        m_arrCurrentPurchases = new ArrayList<Purchase>();

        if( m_BillingClient != null )
        {
            m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                    (billingResult, purchaseList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (purchaseList != null)
                            {
                                m_arrCurrentPurchases = new ArrayList<>(purchaseList);
                            }
                        }
                    });
        }

        return m_arrCurrentPurchases;

    }

    /**
     * No setup or dispose check. itemInfo must be non-null with at least one product; consumption
     * is keyed by its purchase token.
     */
    public void ConsumePurchaseItem(final Purchase itemInfo, final OnConsumeFinishedListener listener)
    {

        logDebug("ConsumePurchaseItem itemInfo : " + itemInfo.getProducts().get(0));

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(itemInfo.getPurchaseToken())
                        .build();

        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.BillingResult result, String purchaseToken) {
                logDebug("ConsumePurchaseItem onConsumeResponse : " + result.getResponseCode());
                IabResult res = null;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    res = new IabResult(result.getResponseCode(), "Successful consume of productId " + itemInfo.getProducts().get(0));
                }
                else
                {
                    res = new IabResult(result.getResponseCode(), "consume error of productId " + itemInfo.getProducts().get(0) + ", Code : " + result.getResponseCode() );
                }


                // Called for success and failure alike, always with the purchase that was passed
                // in.
                listener.onConsumeFinished(itemInfo, res);

            }
        };

        m_BillingClient.consumeAsync(consumeParams, consumeListener);

    }
}
