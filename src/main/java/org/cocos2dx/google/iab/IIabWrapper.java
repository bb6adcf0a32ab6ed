/*
 * Declares the billing operations that IabWrapperImpl and its main-thread wrapper both implement:
 * setup, purchase, consume, queries and disposal.
 */
package org.cocos2dx.google.iab;

import java.util.List;

public interface IIabWrapper {

	void __dispose();

	void consume( String product_id );

	void getPurchases();

	void getSkuDetails( List<String> aSkuList );

	void purchase( String product_id );

	void purchaseWithDeveloperPayload(String product_id, String payload);

	void startSetup(String aPublicKeyString);	
}
