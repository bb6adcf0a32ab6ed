/*
 * Stores and reads string values in SecurePreferences, under keys built from an id and a passcode.
 * Access goes through a lazily created singleton bound to the Cocos2dx activity context.
 */
package org.cocos2dx.passcode;

import android.app.Activity;

import com.securepreferences.SecurePreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PasscodePlugin {

	private static final String TAG = "PasscodePlugin";

	Activity activity_ = null;
	private static PasscodePlugin instance_ = null;
	private SecurePreferences securePrefs_;

	private PasscodePlugin() {
		activity_ = (Activity) Cocos2dxActivity.getContext();
		securePrefs_ = new SecurePreferences(activity_);
	}

	/**
	 * The first call must come after Cocos2dxActivity has a context, because the constructor casts
	 * that context to Activity.
	 */
	public static PasscodePlugin getInstance() {
		if (instance_ == null) {
			instance_ = new PasscodePlugin();
		}
		return instance_;
	}

	/**
	 * Builds the key from both parts: for example, id "a" and passcode "1" give "#a.1".
	 */
	static String getKey(String id, String passcode) {
		return "#" + id + "." + passcode;
	}

	public String readPasscode(String id, String passcode) {
        final String key = getKey(id, passcode);
		// If nothing is stored under the key, the result is the empty string rather than null.
		return securePrefs_.getString(key, "");
	}

	public boolean writePasscode(String id, String passcode, String value) {
        final String key = getKey(id, passcode);
        // commit writes synchronously and returns whether the write succeeded.
        return securePrefs_.edit().putString(key, value).commit();
	}
}
