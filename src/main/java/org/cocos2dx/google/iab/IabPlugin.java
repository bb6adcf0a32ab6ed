/*
 * Gives the native game one entry object for Google Play billing calls. Each call goes to the
 * ThreadSafeIabWrapperImpl singleton, which runs the work on the main thread. Results come back
 * later through the native methods of IabExport rather than as return values. getSkuDetails first
 * turns a JSON array string into a list, and requestDeviceAdvertiseId fetches the advertising id
 * off the main thread.
 */
package org.cocos2dx.google.iab;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class IabPlugin {

	public static final int IAP_IOS_TYPE		= 1;
	public static final int IAP_GOOGLE_TYPE		= 2;
	public static final int IAP_AMAZON_TYPE		= 3;
	
	private static IabPlugin instance_ = null;

	Activity activity_ = null;

	ThreadSafeIabWrapperImpl impl_ = ThreadSafeIabWrapperImpl.getInstance();

	public IabPlugin() {
		activity_ = (Activity)Cocos2dxActivity.getContext();
	}

	/**
	 * The instance is created lazily on the first call, and the constructor captures the activity
	 * from Cocos2dxActivity.getContext(), so that first call fixes which activity is used.
	 */
	public static IabPlugin getInstance() {
		if( instance_ == null ) {
			instance_ = new IabPlugin();
		}
		
		return instance_;
	}

	public void consume( String product_id ) {
		impl_.consume(product_id);
	}

	public void getPurchases() {
		impl_.getPurchases( );
	}
	
	/**
	 * Expects a JSON array of strings; for example ["gem_10","gem_50"] gives a two-item list. If
	 * parsing throws, the ids read so far, possibly none, are still queried.
	 */
	public void getSkuDetails( String aSkuJsonArrayString ) {
		List<String> skuList = new ArrayList<String>();
		
		try {
		    JSONArray jsonArray = new JSONArray(aSkuJsonArrayString);
		    int count = jsonArray.length();
		    for(int i = 0; i < count; ++i) {
		    	String sku = jsonArray.getString(i);
		    	skuList.add( sku );
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		impl_.getSkuDetails(skuList);
	}

	public boolean isSetupDone() {
		return impl_.isSetupDone();
	}

	public void purchase( String product_id ) {
		 impl_.purchase(product_id);
	}

	public void purchaseWithDeveloperPayload(String product_id, String payload) {
		impl_.purchaseWithDeveloperPayload(product_id, payload);
	}

	public void startSetup( String _public_key ) {
		impl_.startSetup( _public_key );
	}

	public void stopSetup() {
		impl_.__dispose();
	}

	public int getIapType () {
		return IAP_GOOGLE_TYPE;
	}

	/**
	 * getAdvertisingIdInfo blocks, so it runs in doInBackground; any failure yields "".
	 */
	public void requestDeviceAdvertiseId() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				try {
					return AdvertisingIdClient.getAdvertisingIdInfo(activity_.getApplicationContext()).getId();
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			}

			@Override
			protected void onPostExecute(String advertiseId) {
				IabExport.UpdateAdvertiseId(advertiseId);
			}
		}.execute();
	}

}
