/*
 * Connects the Java Facebook code to the game's native side. The native methods carry login, share
 * and game-request outcomes, invite results, friend pages and user data back to native code. The
 * two processFacebookData overloads pack user fields into one JSON string under FACEBOOK_DATA_*
 * keys and pass it to OnGetFacebookData.
 */
package org.cocos2dx.facebook;

import com.sysavel.platform.Logger;

import java.util.ArrayList;

import com.facebook.Profile;

import org.json.JSONObject;

public class FacebookExport
{

	private final static String TAG = FacebookExport.class.getSimpleName();

	/**
	 * Native methods have no Java body, so each call goes straight into native code.
	 */
	public native static void OnFacebookLoginSuccess();
	public native static void OnFacebookLoginFail();

	public native static void OnFacebookShareSuccess();
	public native static void OnFacebookShareFail();
	public native static void OnFacebookShareCancel();

	public native static void OnFacebookGameRequestSuccess();
	public native static void OnFacebookGameRequestFail();
	public native static void OnFacebookGameRequestCancel();

	public native static void OnGetFacebookInviteResult(String data);

	/**
	 * Each list entry is a JSON string. The count gives the number of friends, not the list size.
	 */
	public native static void OnGetFacebookFriendList (ArrayList <String> _list, int _count);
	
	public native static void OnGetFacebookData(String data);

	/**
	 * A failing put is only printed, so the keys added before it are still sent.
	 */
	static void processFacebookData(String id, String name, String email, String gender, String lacale) {
		JSONObject data = new JSONObject();
		try {
			data.put("FACEBOOK_DATA_ID", id);
			data.put("FACEBOOK_DATA_NAME", name);
			data.put("FACEBOOK_DATA_EMAIL", email);
			data.put("FACEBOOK_DATA_GENDER", gender);
			data.put("FACEBOOK_DATA_LOCALE", lacale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.d(TAG, "processFacebookData() / data : " + data.toString());
		OnGetFacebookData(data.toString());
	}

	/**
	 * Only the id and name keys are set. The email, gender and locale keys are absent from this
	 * JSON.
	 */
	static void processFacebookData(Profile profile) {
		JSONObject data = new JSONObject();
		try {
		    data.put("FACEBOOK_DATA_ID", profile.getId());
			data.put("FACEBOOK_DATA_NAME", profile.getName());
		} catch (Exception e) {
		    e.printStackTrace();
		}
		Logger.d(TAG, "processFacebookData() / data : " + data.toString());
		OnGetFacebookData(data.toString());
	}

	
}
