package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph response: the raw JSON, or an error with no raw response.
 */
public class GraphResponse {
    private final String mRawResponse;
    private final FacebookRequestError mError;

    GraphResponse(String rawResponse, FacebookRequestError error) {
        mRawResponse = rawResponse;
        mError = error;
    }

    static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }

    public String getRawResponse() {
        return mRawResponse;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        try {
            return mError == null ? new JSONObject(mRawResponse) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
