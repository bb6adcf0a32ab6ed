/*
 * Wraps the Facebook SDK for a cocos2dx activity as a lazily created singleton. init stores the
 * activity and creates one CallbackManager that the request, share, invite and login callbacks all
 * register with. onActivityResult must forward activity results into that manager, or none of
 * those callbacks fire. Methods that show UI post to the UI thread, and every outcome is reported
 * through FacebookExport's native methods. init must run before the other methods, because they
 * use m_Activity and the dialogs it creates.
 */
package org.cocos2dx.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sysavel.platform.Logger;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.share.Sharer;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public class FacebookPlugin
{
	private final static String TAG = FacebookPlugin.class.getSimpleName();
	// Its own request code, so the invite's answer doesn't take the place of init's request callback.
	private final static int INVITE_REQUEST_CODE = 1001;
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static FacebookPlugin s_Instance = null;

	private Activity m_Activity = null;
	/**
	 * Replaced on every InvitesFriends call, so only the latest invite's callback is attached.
	 */
	private GameRequestDialog InviteRequestDialog = null;

	/**
	 * Rebuilt for each friend-page response and handed whole to the native side.
	 */
	private ArrayList<String> m_Friendlist = null;

	private ShareDialog m_ShareDialog = null;
	private GameRequestDialog m_RequestDialog = null;
	/**
	 * Stays null until init runs; onActivityResult checks for that before forwarding.
	 */
	private CallbackManager m_CallbackManager = null;


	private FacebookPlugin()
	{

	}

	public static FacebookPlugin getInstance()
	{
		if (s_Instance == null)
		{
			s_Instance = new FacebookPlugin();
		}

		return s_Instance;
	}

	/**
	 * The CallbackManager has to exist first, because both registerCallback calls below take it.
	 */
	public void init(Cocos2dxActivity _activity, Bundle _args)
	{
		m_Activity = _activity;

		// MUST BE DECLARED BEFORE all requests !!!
		m_CallbackManager = CallbackManager.Factory.create();
		if(m_Activity == null) Log.e("test","test");
		else Log.e("test1","test1");
		// Shared by sendRequest and invitesFacebookFriends. Their outcomes arrive through the
		// GameRequest callbacks registered here.
		m_RequestDialog = new GameRequestDialog(m_Activity);
		m_RequestDialog.registerCallback(m_CallbackManager,
				new FacebookCallback<GameRequestDialog.Result>()
				{
					public void onCancel()
					{
						Logger.d(TAG, "GameRequestDialog / onCancel()");
						FacebookExport.OnFacebookGameRequestCancel();
					}

					public void onError(FacebookException error)
					{
						Logger.d(TAG, "GameRequestDialog / onError() / error : " + error.toString());
						FacebookExport.OnFacebookGameRequestFail();
					}

					public void onSuccess(GameRequestDialog.Result result)
					{
						Logger.d(TAG, "GameRequestDialog / onSuccess() / result : " + result.getRequestId());
						FacebookExport.OnFacebookGameRequestSuccess();
					}
				});

		// Shared by both shareContents overloads.
		m_ShareDialog = new ShareDialog(m_Activity);
		m_ShareDialog.registerCallback(m_CallbackManager,
				new FacebookCallback<Sharer.Result>() {

					public void onCancel() {
						Logger.d(TAG, "ShareDialog / onCancel()");
						FacebookExport.OnFacebookShareCancel();
					}

					public void onError(FacebookException error) {
						Logger.d(TAG, "ShareDialog / onError() / message : " + error.toString());
						FacebookExport.OnFacebookShareFail();
					}

					public void onSuccess(Sharer.Result result) {
						Logger.d(TAG, "ShareDialog / onSuccess() / result : " + result.getPostId());
						FacebookExport.OnFacebookShareSuccess();
					}
				});
	}

	public void OnDestroy()
	{

	}
	/**
	 * _recievers goes into setTo unchanged. On success the SDK's recipient ids are numbered into
	 * keys, e.g. ids A and B give {"to[0]":"A","to[1]":"B"}. Cancel and error are only logged; no
	 * native callback is made for them.
	 */
	public void InvitesFriends(final String _recievers, final String _title, final String _data)
	{
		List<String> recipients = new ArrayList<String>(Arrays.asList(_recievers.split(",")));


		InviteRequestDialog = new GameRequestDialog(m_Activity);

		InviteRequestDialog.registerCallback(m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>()
		{
			public void onCancel()
			{
				Logger.d(TAG, "GameRequestDialog / onCancel()");
			}

			public void onError(FacebookException error)
			{
				Logger.d(TAG, "GameRequestDialog / onError() / error : " + error.toString());
			}

			public void onSuccess(GameRequestDialog.Result result)
			{
				List<String> recipients = result.getRequestRecipients();
				JSONObject j = new JSONObject();
				int count = 0;

				for (final String single : recipients){
					try
					{
						// count advances only after a successful put, so the key numbers stay
						// consecutive.
						j.put("to[" + count + "]" , single);
						count++;
					}
				catch (JSONException e)
					{
						e.printStackTrace();
					}
					Logger.d(TAG, "GameRequestDialog / onSuccess() / result : " + single);
				}

				Logger.d(TAG, "GameRequestDialog / onSuccess() / result : " + j.toString());
				FacebookExport.OnGetFacebookInviteResult(j.toString());
			}
		}, INVITE_REQUEST_CODE);

		// The dialog must be shown on the UI thread. The title is fixed to "App Invite" and _title
		// becomes the message.
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GameRequestContent content = new GameRequestContent.Builder().setTitle("App Invite").setMessage(_title).setActionType(GameRequestContent.ActionType.SEND).setData(_data).setTo(_recievers).build();

				InviteRequestDialog.show(content);

			}
		});

	}


	/**
	 * Sends a Graph GET to the path _request for id, name and picture. _myFriendCount is used as
	 * limit, _gameFeinds as excluded_ids and _social as the after cursor, so the native side can
	 * page through friends by passing back the cursor it received. A page with friends yields one
	 * {id,name,url} string per friend plus a final {"next":cursor} entry. For example, two friends
	 * give three entries and a count of 2.
	 */
	public void RequestFacebookFriendInfo(final String _request, final String _gameFeinds, final String _myFriendCount, final String _social )
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		// A missing token is only logged; the request is still built and sent.
		if (token == null) Log.e("token","token = null");
		Bundle p = new Bundle();
		p.putString("fields", "id,name,picture");
		p.putString( "limit",_myFriendCount);

		p.putString( "excluded_ids",_gameFeinds);

		p.putString("after", _social);
		GraphRequest request = new GraphRequest(token, _request, p, HttpMethod.GET, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response)
			{
				try
				{

					// A fresh list per response keeps pages from piling up.
					m_Friendlist =new ArrayList<String>();
					// An error answer has no raw response: the native side gets an empty page.
					if (response.getError() != null)
					{
						FacebookExport.OnGetFacebookFriendList(m_Friendlist, 0);
						return;
					}
					JSONObject jsonobj = new JSONObject(response.getRawResponse());

					JSONArray arr = jsonobj.getJSONArray("data");

					// An empty page gets no trailing "next" entry, so the native side receives an
					// empty list and count 0.
					if(arr.length() == 0){
						Log.e("array","array lenght = " +arr.length() );
						FacebookExport.OnGetFacebookFriendList(m_Friendlist, arr.length());
					}
					else
					{
						for (int i = 0; i < arr.length(); i++) {
							JSONObject oj = arr.getJSONObject(i);
							String name = oj.optString("name");
							String id = oj.optString("id");

							// The picture URL is read from picture.data.url.
							JSONObject pictureJson = oj.optJSONObject("picture");
							JSONObject dataJson = pictureJson.optJSONObject("data");
							String url = dataJson.optString("url");


							JSONObject js  = new JSONObject();
							js.put("id", id);
							js.put("name",name);
							js.put("url",url);
							m_Friendlist.add(js.toString());

						}


						String text = "";
						// The trailing entry's cursor comes from paging.cursors.after. It is only
						// looked up inside the branch that tests paging.next.
						JSONObject pagingObj = jsonobj.optJSONObject("paging");
						text    = pagingObj.optString("next");
						if (text != "")
						{
							JSONObject cursorObj = pagingObj.optJSONObject("cursors");
							text = cursorObj.optString("after");

						}
						else
						{
							text = "";
						}

						JSONObject g =new JSONObject();
						g.put("next",text);
						m_Friendlist.add(g.toString());
						FacebookExport.OnGetFacebookFriendList(m_Friendlist, arr.length());
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// An answer without "data" gives the native side an empty page too.
					FacebookExport.OnGetFacebookFriendList(new ArrayList<String>(), 0);
				}
			}
		});

		// executeAndWait blocks the calling thread until the response has come back.
		request.executeAndWait();
	}


	/**
	 * Sends one POST to me/<_action> with a single parameter, named by _obejctType and holding
	 * _image.
	 */
	public void SendOpenGraphContents(String _obejctType, String _description, String _title, String _action, String _image)
	{

		Bundle params = new Bundle();

		params.putString(_obejctType, _image);

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/" + _action, params, HttpMethod.POST);
		request.executeAndWait();
	}


	/**
	 * Shows a SEND game request to _recipient. The result comes back through the callbacks that
	 * init registered on m_RequestDialog.
	 */
	public void sendRequest(final String _data, final String _title, final String _message, final String _recipient)
	{

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run() {
				GameRequestContent content = new GameRequestContent.Builder()
						.setTitle(_title)
						.setMessage(_message)
						.setActionType(GameRequestContent.ActionType.SEND)
						.setData(_data)
						.setTo(_recipient)
						.build();

				m_RequestDialog.show(content);
			}
		});
	}


	/**
	 * The APP_NON_USERS filter limits the friends offered in the dialog to those who do not use
	 * the app.
	 */
	public void invitesFacebookFriends(final String _data, final String _title, final String _message)
	{

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GameRequestContent content = new GameRequestContent.Builder().setTitle(_title).setMessage(_message).setActionType(GameRequestContent.ActionType.SEND).setData(_data).setFilters(GameRequestContent.Filters.APP_NON_USERS).build();

				m_RequestDialog.show(content);
			}
		});
	}

	/**
	 * Builds a link share from _url. The result comes back through the share callbacks that init
	 * registered.
	 */
	public void shareContents(final String _image, final  String _title, final String _description, final String _url)
	{
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(_url)).build();
				m_ShareDialog.show(content);

			}
		});
	}

	/**
	 * Asks the Graph API for the current user's fields. When they all arrive, the name passed on
	 * is first_name and last_name joined with no space, e.g. "Ann" and "Lee" give "AnnLee". When
	 * the request fails or a field is missing, the cached Profile is used instead. If no profile
	 * is cached yet, the code waits for one through a ProfileTracker.
	 */
	public void getFacebookData()
	{
		Logger.d(TAG, "getFacebookData()");

		m_Activity.runOnUiThread(new Runnable() {
			public void run()
			{
				Logger.d(TAG, "getFacebookData() / run.");

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id, first_name, last_name ,email, gender, locale");

				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {

							@Override
							public void onCompleted(JSONObject user,
													GraphResponse response)
							{
								Logger.d(TAG, "FacebookCallback newMeRequest onCompleted");

								if (response.getError() != null)
								{
									Logger.d(TAG, "FacebookCallback newMeRequest ERROR " + response.getError().toString());

									Profile profile = Profile.getCurrentProfile();

									if (profile == null)
									{
										Logger.d(TAG, "getFacebookData() / profile is null.");
										// The tracker stops itself on its first change, so it
										// reports only once.
										ProfileTracker profileTracker = new ProfileTracker()
										{
											@Override
											protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
											{
												Logger.d(TAG, "getFacebookData() / onCurrentProfileChanged");
												stopTracking();
												FacebookExport.processFacebookData(currentProfile);
											}
										};
										profileTracker.startTracking();
									}
									else
									{
										FacebookExport.processFacebookData(profile);
									}
								}
								else
								{
									String result = String.valueOf(user);

									Logger.d(TAG, "FacebookCallback newMeRequest JSON Result" + result);

									try {
										// getString throws JSONException when any field is absent,
										// e.g. a user with no email. That sends control to the
										// profile fallback below.
										FacebookExport.processFacebookData(user.getString("id"), user.getString("first_name") + user.getString("last_name"), user.getString("email"), user.getString("gender"), user.getString("locale"));
									}
									catch ( JSONException e1 ) {
										// Fall back to the cached profile when a field is missing

										Profile profile = Profile.getCurrentProfile();

										if (profile == null)
										{
											Logger.d(TAG, "getFacebookData() / profile is null.");
											ProfileTracker profileTracker = new ProfileTracker()
											{
												@Override
												protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
												{
													Logger.d(TAG, "getFacebookData() / onCurrentProfileChanged");
													stopTracking();
													FacebookExport.processFacebookData(currentProfile);
												}
											};
											profileTracker.startTracking();
										}
										else
										{
											FacebookExport.processFacebookData(profile);
										}
									}
								}

								// Reached after both the error branch and the success branch, so
								// the native side gets a login-success call whenever this request
								// completes.
								FacebookExport.OnFacebookLoginSuccess();
							}
						});
				request.setParameters(parameters);
				// Runs asynchronously, unlike the friend request, so the UI thread is not blocked.
				request.executeAsync();

			}
		});
	}

	/**
	 * Starts a read-permission login for public_profile, email and user_friends. The result
	 * reaches the shared CallbackManager through onActivityResult. Cancel and error both map to
	 * OnFacebookLoginFail.
	 */
	public void login()
	{
		Logger.d(TAG, "login()");

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LoginManager.getInstance().logInWithReadPermissions( m_Activity, Arrays.asList("public_profile", "email", "user_friends"));
				LoginManager.getInstance().registerCallback(m_CallbackManager,
						new FacebookCallback<LoginResult>()
						{
							public void onCancel()
							{
								Logger.d(TAG, "FacebookCallback onCancel");
								FacebookExport.OnFacebookLoginFail();
							}

							public void onError(FacebookException error)
							{
								Logger.d(TAG, "FacebookCallback onError");
								FacebookExport.OnFacebookLoginFail();
							}

							public void onSuccess(LoginResult result)
							{
								Logger.d(TAG, "FacebookCallback onSuccess");
								FacebookExport.OnFacebookLoginSuccess();
							}
						});
			}
		} );
	}

	public void logout()
	{
		Logger.d(TAG, "logout()");

		// Unlike the other UI methods, this one returns quietly when init has not run.
		if( m_Activity == null ){
			return;
		}

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				LoginManager.getInstance().logOut();
			}
		} );
	}

	/**
	 * Returns true whenever a current access token exists. The token's expiry is not checked here.
	 */
	public boolean isAliveFacebookSession(  )
	{
		Logger.d(TAG, "isAliveFacebookSession()");

		AccessToken token = AccessToken.getCurrentAccessToken();



		if( token != null ){
			Logger.d(TAG, "isAliveFacebookSession() / return true");
			return true;
		}else{
			return false;
		}
	}

	/**
	 * A url-only overload that takes the same share-dialog path as the four-argument
	 * shareContents.
	 */
	public void shareContents(final String _url) {
			m_Activity.runOnUiThread(new Runnable() {
				public void run() {

					ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse(_url)).build();
					 m_ShareDialog.show(content);

				}
			});
		}


	public void invitesFacebookFriends() {


		m_Activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}

		});
	}


	/**
	 * The host activity must call this for login and dialog results to reach their callbacks.
	 * Results for INVITE_REQUEST_CODE and for the default request codes all go through the same
	 * manager.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_Activity != null && m_CallbackManager != null)
			m_CallbackManager.onActivityResult(requestCode, resultCode, data);
	}


}
