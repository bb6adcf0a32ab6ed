package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's graph request (the social service isn't here). It answers from
 * an in-memory graph of users and their friends that a test adds: "me" gives the token's user,
 * a path ending in "friends" one page of the user's friends honouring limit, excluded_ids and
 * after (the cursor is the id of a page's last friend), with paging.next when more remain. A POST
 * is recorded. With no token, or a user the graph lacks, the answer is an error.
 */
public class GraphRequest {
    private static final Map<String, JSONObject> sUsers = new HashMap<>();
    private static final Map<String, List<String>> sFriends = new HashMap<>();
    private static final List<GraphRequest> sPosted = new ArrayList<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(accessToken, graphPath, parameters, httpMethod, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    /** For tests: a user of the graph (its fields, "id" among them) and the ids of its friends. */
    public static void addUser(JSONObject user, String... friendIds) {
        sUsers.put(user.optString("id"), user);
        sFriends.put(user.optString("id"), Arrays.asList(friendIds));
    }

    /** For tests: the POST requests made so far. */
    public static List<GraphRequest> getPostedRequests() {
        return sPosted;
    }

    public String getGraphPath() {
        return mGraphPath;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response;
        try {
            response = answer();
        } catch (JSONException e) {
            response = GraphResponse.error(e.getMessage());
        }
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::executeAndWait);
    }

    private GraphResponse answer() throws JSONException {
        if (mAccessToken == null) {
            return GraphResponse.error("An active access token must be used.");
        }
        String userId = mAccessToken.getUserId();
        String path = mGraphPath.replaceFirst("^/", "");
        if (mHttpMethod == HttpMethod.POST) {
            sPosted.add(this);
            return new GraphResponse(new JSONObject().put("id", String.valueOf(sPosted.size())).toString(), null);
        }
        if (!sUsers.containsKey(userId)) {
            return GraphResponse.error("Unknown user " + userId);
        }
        if (path.equals("me")) {
            return new GraphResponse(fields(sUsers.get(userId)).toString(), null);
        }
        if (!path.endsWith("friends")) {
            return GraphResponse.error("Unknown path " + mGraphPath);
        }

        String limit = mParameters.getString("limit");
        int pageSize = TextUtils.isEmpty(limit) ? 25 : Integer.parseInt(limit);
        String excluded = String.valueOf(mParameters.getString("excluded_ids"));
        List<String> excludedIds = Arrays.asList(excluded.replaceAll("[\\[\\]\" ]", "").split(","));
        List<String> friendIds = sFriends.get(userId);
        String after = mParameters.getString("after");
        JSONArray data = new JSONArray();
        String last = null;
        boolean more = false;
        for (int i = TextUtils.isEmpty(after) ? 0 : friendIds.indexOf(after) + 1; i < friendIds.size(); i++) {
            if (excludedIds.contains(friendIds.get(i)) || !sUsers.containsKey(friendIds.get(i))) {
                continue;
            }
            if (data.length() == pageSize) {
                more = true;
                break;
            }
            last = friendIds.get(i);
            data.put(fields(sUsers.get(last)));
        }

        JSONObject page = new JSONObject().put("data", data);
        if (last != null) {
            JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("after", last));
            if (more) {
                paging.put("next", path + "?limit=" + pageSize + "&after=" + last);
            }
            page.put("paging", paging);
        }
        return new GraphResponse(page.toString(), null);
    }

    /** The user's fields that the "fields" parameter names, or all of them without it. */
    private JSONObject fields(JSONObject user) throws JSONException {
        String fields = mParameters.getString("fields");
        if (fields == null) {
            return user;
        }
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            if (user.has(field.trim())) {
                result.put(field.trim(), user.get(field.trim()));
            }
        }
        return result;
    }
}
