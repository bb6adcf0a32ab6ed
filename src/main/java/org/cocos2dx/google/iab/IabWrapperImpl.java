/*
 * Carries out Google Play billing for the game and reports each outcome to native code through
 * IabExport. It uses two channels: a BillingClient, queried directly for owned purchases and
 * product details, and an IabHelper, which runs setup, the purchase flow and consumption.
 * startSetup must run first because it creates both. Until then the query methods report
 * SERVICE_DISCONNECTED, and consume and the purchase methods report DEVELOPER_ERROR. Results
 * arrive in asynchronous callbacks, which either turn purchases and product details into JSON
 * strings or pass their fields one by one.
 */
package org.cocos2dx.google.iab;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.sysavel.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.google.iab.util.IabHelper;
import org.cocos2dx.google.iab.util.IabResult;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IabWrapperImpl implements IIabWrapper {

	Activity activity_ = null;
	BillingClient billingClient = null;

	IabHelper helper_ = null;

	public IabWrapperImpl() {
		activity_ = (Activity)Cocos2dxActivity.getContext();
	}

	/**
	 * Builds {"purchases":[...]} by parsing each purchase's original JSON. An entry that fails to
	 * parse is left out, so two purchases with one bad entry give a one-element array.
	 */
	private String MakeJsonPurchasesList(List<Purchase> purchaseList) {
		JSONObject json_list = new JSONObject();
		JSONArray _purchases = new JSONArray();

		for( Purchase purchase : purchaseList ) {
			String json = purchase.getOriginalJson();
			try {
				JSONObject json_item = new JSONObject(json);
				_purchases.put( json_item );
			} catch (JSONException e1) {
				e1.printStackTrace();
			}			
		}

		try {
			json_list.put("purchases", _purchases );
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return json_list.toString();
	}
	
	/**
	 * Returns the list at once. The async query's callback appends in-app purchases to it only on
	 * an OK response and only when that callback runs, so callers see whatever has arrived by
	 * then.
	 */
	public List<Purchase> GetCurrentPurchasesList()
	{
		final List<Purchase> purchases = new ArrayList<Purchase>();
		BillingClient _billingClient = billingClient;
		if(_billingClient != null) {
			_billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build(),				
					(billingResult, purchaseList) -> {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							purchases.addAll(purchaseList);
						}
					}
			);	
		}

		return purchases;
	}

	/**
	 * Does nothing before startSetup has created the helper. Otherwise it disposes the helper,
	 * then ends the client connection, and logs any exception instead of throwing. The fields are
	 * not cleared.
	 */
	@Override
	public void __dispose() {
		if(helper_ == null) {
			return;
		}

		try {
			helper_.dispose();
			billingClient.endConnection();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void consume(final String product_id) {
		Logger.e("IabWrapperImpl consume", "ProductId : " + product_id);
		Purchase purchase = null;
		// Matches on the first product id of each purchase and takes the first match.
		for(Purchase sPurchase : GetCurrentPurchasesList()) {
			if(sPurchase.getProducts().get(0).equals(product_id)) {
				purchase = sPurchase;
				break;
			}
		}
		if(purchase == null) {
			Logger.e("IabWrapperImpl consume", "purchase is null");
			// DEVELOPER_ERROR marks a failure found here, with empty strings in place of purchase data.
			IabExport.onConsumeCompleted( BillingClient.BillingResponseCode.DEVELOPER_ERROR, "", "", "", "", "");
			return;
		}

		helper_.ConsumePurchaseItem(purchase, 
			new IabHelper.OnConsumeFinishedListener() {

				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					if(result.isSuccess()) {
						Logger.e("IabWrapperImpl onConsumeFinished", "PRODUCTKEY : " + purchase.getProducts().get(0));
						Logger.e("IabWrapperImpl onConsumeFinished", "TRANSACTIONID : " + purchase.getOrderId());
						Logger.e("IabWrapperImpl onConsumeFinished", "RECEIPT : " + purchase.getOriginalJson());
						Logger.e("IabWrapperImpl onConsumeFinished", "SIGNATURE : " + purchase.getSignature());
						Logger.e("IabWrapperImpl onConsumeFinished", "DEVELOPERPAYLOAD : " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
					}		
					
					IabExport.onConsumeCompleted( result.getResponse(), 
						purchase.getProducts().get(0),
						purchase.getOrderId(),
						purchase.getOriginalJson(),
						purchase.getSignature(),
						purchase.getAccountIdentifiers().getObfuscatedAccountId()
						);								
								
				}
			});
		Logger.e("IabWrapperImpl consume", "helper.ConsumePurchaseItem");
	}

	@Override
	public void getPurchases() {

		// Before startSetup there is no client, so the callback gets SERVICE_DISCONNECTED and an
		// empty string instead of JSON.
		if( billingClient == null ) {
			IabExport.onGetPurchasesCompleted(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "");
			return;
		}

		billingClient.queryPurchasesAsync(
			QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build(),				
				(billingResult, purchaseList) -> {
					String json = MakeJsonPurchasesList(purchaseList);
					// The response code is passed on as received, together with JSON built from
					// the returned list.
					IabExport.onGetPurchasesCompleted(billingResult.getResponseCode(), json);
				}
		);
	}

	/**
	 * Answers {"skuDetails":[...]} from each product's original JSON, like MakeJsonPurchasesList.
	 */
	@Override
	public void getSkuDetails(List<String> aSkuList) {
		if( billingClient == null ) {
			IabExport.onGetSkuDetailsCompleted(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "");
			return;
		}

		billingClient.querySkuDetailsAsync(
			SkuDetailsParams.newBuilder()
				.setSkusList(aSkuList)
				.setType(BillingClient.SkuType.INAPP)
				.build(),
				(billingResult, skuDetailsList) -> {
					JSONArray _details = new JSONArray();
					JSONObject json_list = new JSONObject();
					// If one product's JSON fails to parse, the loop stops before the put, so the
					// reply is {} with no skuDetails key. A null list gives {"skuDetails":[]}.
					try {
						if( skuDetailsList != null ) {
							for( SkuDetails details : skuDetailsList ) {
								_details.put( new JSONObject(details.getOriginalJson()) );
							}
						}
						json_list.put("skuDetails", _details );
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					IabExport.onGetSkuDetailsCompleted(billingResult.getResponseCode(), json_list.toString());
				}
		);
	}

	/**
	 * True only when startSetup has created both objects and the client reports ready. The client
	 * connects asynchronously, so this can be false just after setup.
	 */
	public boolean isSetupDone() {
		BillingClient _billingClient = billingClient;
		if( _billingClient != null && helper_ != null) {
			return billingClient.isReady();
		}

		return false;
	}

	@Override
	public void purchase(final String product_id) {
		try {

			IabHelper.OnIabPurchaseCheckProductListener listener = new IabHelper.OnIabPurchaseCheckProductListener() {
				@Override
				public void CheckProduct(IabResult result, SkuDetails details) {
					// Launched with the product details the helper looked up and an empty
					// developer payload.
					helper_.launchPurchaseFlow(details, 
						new IabHelper.OnIabPurchaseFinishedListener() {
							
							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
								if(result.isSuccess() && purchase != null) {
									// The original JSON fills both the product JSON slot and the
									// receipt slot, and the developer payload slot is empty.
									IabExport.onPurchaseCompleted( result.getResponse(),
										purchase.getOriginalJson(),
										purchase.getProducts().get(0),
										purchase.getOrderId(),
										purchase.getOriginalJson(),
										purchase.getSignature(),
										"");
								}
								else {
									// A failure, or a success without a purchase, keeps the
									// response code but sends every string empty.
									IabExport.onPurchaseCompleted( result.getResponse(),
										"", "", "", "", "", "");
								}						
							}
						}, "");
				}
			};

			// Looks the product up through the helper, and CheckProduct then starts the purchase
			// flow. Before startSetup the helper is null, so this line throws and the catch below
			// reports DEVELOPER_ERROR.
			helper_.GetSkuDetails( product_id, listener);
		}
		catch (Exception e) {
			IabExport.onPurchaseCompleted( BillingClient.BillingResponseCode.DEVELOPER_ERROR, "", "", "", "", "", "");
			e.printStackTrace();
		}
	}

	@Override
	public void purchaseWithDeveloperPayload(final String product_id, final String payload) {
		
		try {
			IabHelper.OnIabPurchaseCheckProductListener listener = new IabHelper.OnIabPurchaseCheckProductListener() {
				@Override
				public void CheckProduct(IabResult result, SkuDetails details) {
					helper_.launchPurchaseFlow(details, 
						new IabHelper.OnIabPurchaseFinishedListener() {
							
							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
								if(result.isSuccess() && purchase != null) {
									Logger.d(IabWrapperImpl.class.toString(), "purchaseWithDeveloperPayload... result ok! json : " + purchase.getOriginalJson());
									// The payload reported here is the caller's argument, not a
									// value read from the purchase.
									IabExport.onPurchaseCompleted( result.getResponse(),
										purchase.getOriginalJson(),
										purchase.getProducts().get(0),
										purchase.getOrderId(),
										purchase.getOriginalJson(),
										purchase.getSignature(),
										payload);
								}
								else {
									IabExport.onPurchaseCompleted( result.getResponse(),
										"", "", "", "", "", "");
								}						
							}
						}, payload);
				}
			};

			helper_.GetSkuDetails( product_id, listener);
		}
		catch (Exception e) {
			IabExport.onPurchaseCompleted( BillingClient.BillingResponseCode.DEVELOPER_ERROR, "", "", "", "", "", "");
			e.printStackTrace();
		}
	}

	@Override
	public void startSetup(final String aPublicKeyString) {
		
		final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

			@Override
			public void onPurchasesUpdated(
					final com.android.billingclient.api.BillingResult billingResult, 
					final List<Purchase> purchases) {
				
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null) {
					for (Purchase _purchase : purchases) {
					}
				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				} else {
				}
				
			}
			
		};

		// Built and connected before the helper so isSetupDone and the purchase queries have a
		// ready client.
		billingClient = BillingClient.newBuilder(activity_)
				.enablePendingPurchases()
				.setListener(purchasesUpdatedListener)
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
			}

			@Override
			public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
			}
		});
		
		// Each call replaces the helper with one built for this public key. Setup completion is
		// reported through onSetupCompleted with the helper's response code.
		helper_ = new IabHelper(activity_, aPublicKeyString);

		try {
			helper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					IabExport.onSetupCompleted(result.getResponse());
				}
			});		
		}
		catch(Exception e) {
			// Reports -1 when starting the helper's setup throws, since no helper response exists
			// then.
			IabExport.onSetupCompleted( -1 );
			e.printStackTrace();
		}
	}

}
