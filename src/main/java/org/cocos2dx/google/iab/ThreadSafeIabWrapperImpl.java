/*
 * Runs the setup, query, purchase and consume calls on Android's main thread by posting each one
 * to a Handler on the main looper, where the single IabWrapperImpl does the work. These posting
 * calls return at once and run later in the order they were posted. __dispose and isSetupDone call
 * the implementation directly on the caller's thread.
 */
package org.cocos2dx.google.iab;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ThreadSafeIabWrapperImpl implements IIabWrapper {

	private static ThreadSafeIabWrapperImpl instance_;
	
	/**
	 * Built together with the singleton, so the activity it captures is the one current at the
	 * first getInstance call.
	 */
	IabWrapperImpl impl_ = new IabWrapperImpl();
	
	Handler mainThread_ = new Handler( Looper.getMainLooper() );

	public static ThreadSafeIabWrapperImpl getInstance() {
		if( instance_ == null ) {
			instance_ = new ThreadSafeIabWrapperImpl();
		}
		
		return instance_;
	}
	
	@Override
	public void __dispose() {
		impl_.__dispose();
	}

	@Override
	public void consume(final String product_id) {
		mainThread_.post(new Runnable() {
			
			@Override
			public void run() {
				impl_.consume(product_id);
			}
		});

	}

	@Override
	public void getPurchases() {
		mainThread_.post(new Runnable() {
			
			@Override
			public void run() {
				impl_.getPurchases( );
			}
		});		
	}

	@Override
	public void getSkuDetails(final List<String> aSkuList) {
		mainThread_.post(new Runnable() {
			
			@Override
			public void run() {
				impl_.getSkuDetails(aSkuList);
			}
		});		
	}

	/**
	 * Not posted, so right after a posted startSetup this can read false because that setup has
	 * not run yet.
	 */
	public boolean isSetupDone() {
		return impl_.isSetupDone();
	}

	@Override
	public void purchase(final String product_id) {
		mainThread_.post(new Runnable() {
			
			@Override
			public void run() {
				impl_.purchase(product_id);
			}
		});		
	}

	@Override
	public void purchaseWithDeveloperPayload(final String product_id, final String payload) {
		mainThread_.post(new Runnable() {
			
			@Override
			public void run() {
				impl_.purchaseWithDeveloperPayload(product_id, payload);
			}
		});				
	}

	@Override
	public void startSetup(final String aPublicKeyString) {
		mainThread_.post(new Runnable() {
			
			@Override
			public void run() {
				impl_.startSetup(aPublicKeyString);
			}
		});				
	}
}
