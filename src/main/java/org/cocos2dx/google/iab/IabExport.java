package org.cocos2dx.google.iab;

/**
 * Java-to-native bridge; each method is implemented in native code and receives one billing
 * result.
 */
public class IabExport {

	/**
	 * @param responseCode
	 * @param purchasesJson
	 */
	static native void onGetPurchasesCompleted(int responseCode, String purchasesJson);

	/**
	 * @param responseCode
	 * @param productJson
	 * @param productId
	 * @param transactionId
	 * @param receipt
	 * @param signature
	 * @param developerPayload
	 */
	static native void onPurchaseCompleted(int responseCode, String productJson, String productId, String transactionId, String receipt, String signature, String developerPayload);

	/**
	 * @param responseCode
	 * @param skuDetailsJson
	 */
	static native void onGetSkuDetailsCompleted(int responseCode, String skuDetailsJson);

	/**
	 * @param responseCode
	 * @param productId
	 * @param transactionId
	 * @param receipt
	 * @param signature
	 * @param developerPayload
	 */
	static native void onConsumeCompleted(int responseCode, String productId, String transactionId, String receipt, String signature, String developerPayload);

	/**
	 * @param responseCode
	 */
	static native void onSetupCompleted(int responseCode);

	static native void TouchCancelEvent(int retId, String reason);

	/**
	 * @param advertiseId
	 */
	static native long UpdateAdvertiseId(String advertiseId);

}
