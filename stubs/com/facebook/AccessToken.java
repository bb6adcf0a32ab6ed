package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the signed-in user's token and id. Login sets the
 * current one, logout clears it.
 */
public class AccessToken {
    private static AccessToken sCurrent = null;
    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
