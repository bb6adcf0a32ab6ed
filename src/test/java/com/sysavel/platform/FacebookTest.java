/*
 * Drives FacebookPlugin the way the native side would and checks, through NativeSide, which
 * FacebookExport callbacks fire and with what arguments. Login, share, game-request and invite
 * calls start an activity for result. answer takes that started intent and feeds it a result code
 * and extras, and the result comes back through GameActivity.onActivityResult. Graph users are
 * added with GraphRequest.addUser and the current user is chosen by signIn. This lets the friend
 * pages, user data and Open Graph posts be traced from data each test sets up.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import org.cocos2dx.facebook.FacebookPlugin;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facebook as the native side drives it through FacebookPlugin; dialogs and login answer through
 * GameActivity.onActivityResult.
 */
public class FacebookTest extends AppTestBase {
    private final FacebookPlugin facebook = FacebookPlugin.getInstance();

    /** Answers the dialog or login that was started last; gives the intent that started it. */
    private Intent answer(int resultCode, Intent data) {
        // The first idle lets a start that the plugin posted take place before the started intent
        // is read. The second idle runs the plugin's reply to the result.
        idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult goes through the activity's onActivityResult, which GameActivity forwards
        // to FacebookPlugin.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idleMainLooper();
        return started.intent;
    }

    /**
     * An OK result that carries an error extra. Tests use it to reach the fail callbacks even
     * though the result code is RESULT_OK.
     */
    private static Intent error() {
        return new Intent().putExtra("error", "failed");
    }

    /**
     * A Graph user whose picture URL is pic/ followed by the id. Friend entries report that URL as
     * url.
     */
    private static JSONObject user(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "pic/" + id)));
    }

    /**
     * Makes the user with this id the current user by setting a new current access token.
     */
    private static void signIn(String id) {
        AccessToken.setCurrentAccessToken(new AccessToken("token", id));
    }

    @Test
    public void loginLogoutAndSession() {
        facebook.login();
        // A cancelled login records OnFacebookLoginFail and leaves no live session.
        answer(Activity.RESULT_CANCELED, null);
        assertFalse(facebook.isAliveFacebookSession());

        facebook.login();
        // An OK result with a token, user id and name creates the current Profile, and
        // OnFacebookLoginSuccess is recorded.
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "t").putExtra("user_id", "7").putExtra("name", "Ann"));
        assertTrue(facebook.isAliveFacebookSession());
        assertEquals("Ann", Profile.getCurrentProfile().getName());
        assertEquals(Arrays.asList("OnFacebookLoginFail", "OnFacebookLoginSuccess"), NativeSide.names());

        facebook.logout();
        assertFalse(facebook.isAliveFacebookSession());
    }

    @Test
    public void userDataWithProfileFallback() throws Exception {
        GraphRequest.addUser(new JSONObject().put("id", "7").put("first_name", "Ann").put("last_name", "Lee")
                .put("email", "ann@example.com").put("gender", "female").put("locale", "en_US"));
        GraphRequest.addUser(new JSONObject().put("id", "8").put("first_name", "Bo").put("last_name", "Kim"));
        Profile.setCurrentProfile(new Profile("8", "Bo Kim"));

        signIn("7");
        facebook.getFacebookData();
        idleMainLooper();
        JSONObject data = new JSONObject((String) NativeSide.last("OnGetFacebookData").get(0));
        // All five fields are present, and the name is first_name and last_name joined with no
        // space between them.
        assertEquals("{\"FACEBOOK_DATA_ID\":\"7\",\"FACEBOOK_DATA_NAME\":\"AnnLee\",\"FACEBOOK_DATA_EMAIL\":\"ann@example.com\","
                + "\"FACEBOOK_DATA_GENDER\":\"female\",\"FACEBOOK_DATA_LOCALE\":\"en_US\"}", data.toString());

        // User 8 has no email, gender or locale, so only the id and name remain. The name is then
        // the current Profile's full name, including its space.
        signIn("8");
        facebook.getFacebookData();
        idleMainLooper();
        assertEquals(Arrays.asList("{\"FACEBOOK_DATA_ID\":\"8\",\"FACEBOOK_DATA_NAME\":\"Bo Kim\"}"),
                NativeSide.last("OnGetFacebookData"));
        // Each getFacebookData call also records OnFacebookLoginSuccess, after the data.
        assertEquals(Arrays.asList("OnGetFacebookData", "OnFacebookLoginSuccess", "OnGetFacebookData",
                "OnFacebookLoginSuccess"), NativeSide.names());
    }

    @Test
    public void friendsComeOnePageAtATime() throws Exception {
        // With no Graph users and no one signed in, the list is empty and the count is 0.
        facebook.RequestFacebookFriendInfo("me/friends", "", "2", "");
        assertEquals(Arrays.asList(new ArrayList<String>(), 0), NativeSide.last("OnGetFacebookFriendList"));

        // Gives user 1 the friends 2, 3, 4 and 5.
        GraphRequest.addUser(user("1", "Me"), "2", "3", "4", "5");
        for (String id : new String[] {"2", "3", "4", "5"}) {
            GraphRequest.addUser(user(id, "F" + id));
        }
        signIn("1");

        // Trace: friend 3 is passed in the second argument and left out, and the third argument,
        // 2, limits the page to two friends, 2 and 4. A next entry holding the last id returned
        // follows them. The count of 2 excludes that entry.
        facebook.RequestFacebookFriendInfo("me/friends", "3", "2", "");
        assertEquals(Arrays.asList(Arrays.asList("{\"id\":\"2\",\"name\":\"F2\",\"url\":\"pic\\/2\"}",
                "{\"id\":\"4\",\"name\":\"F4\",\"url\":\"pic\\/4\"}", "{\"next\":\"4\"}"), 2),
                NativeSide.last("OnGetFacebookFriendList"));

        // Passing 4 as the last argument continues after friend 4. Only 5 is left, so next is
        // empty and the count is 1.
        facebook.RequestFacebookFriendInfo("me/friends", "3", "2", "4");
        assertEquals(Arrays.asList(Arrays.asList("{\"id\":\"5\",\"name\":\"F5\",\"url\":\"pic\\/5\"}", "{\"next\":\"\"}"), 1),
                NativeSide.last("OnGetFacebookFriendList"));

        // Continuing after the last friend gives an empty list, a count of 0 and no next entry.
        facebook.RequestFacebookFriendInfo("me/friends", "", "2", "5");
        assertEquals(Arrays.asList(new ArrayList<String>(), 0), NativeSide.last("OnGetFacebookFriendList"));
    }

    @Test
    public void shareShowsItsLinkAndAnswers() {
        facebook.shareContents("img", "title", "description", "https://example.com/a");
        // answer returns the dialog's intent, so each share can be checked for the link it
        // carries. OK with a postId counts as success, cancel counts as cancel, and OK with an
        // error counts as failure.
        assertEquals("https://example.com/a", answer(Activity.RESULT_OK, new Intent().putExtra("postId", "p1")).getStringExtra("link"));
        facebook.shareContents("https://example.com/b");
        assertEquals("https://example.com/b", answer(Activity.RESULT_CANCELED, null).getStringExtra("link"));
        facebook.shareContents("https://example.com/c");
        answer(Activity.RESULT_OK, error());
        assertEquals(Arrays.asList("OnFacebookShareSuccess", "OnFacebookShareCancel", "OnFacebookShareFail"), NativeSide.names());
    }

    @Test
    public void requestsAndInvites() {
        // The OK result carries a request id and the recipients a and b. sendRequest's dialog
        // intent holds its single recipient under to.
        Intent ok = new Intent().putExtra("request", "r1").putStringArrayListExtra("to", new ArrayList<>(List.of("a", "b")));
        facebook.sendRequest("data", "title", "message", "a");
        assertEquals("a", answer(Activity.RESULT_OK, ok).getStringExtra("to"));
        facebook.invitesFacebookFriends("data", "title", "message");
        // The invite dialog asks only for APP_NON_USERS.
        assertEquals("APP_NON_USERS", answer(Activity.RESULT_CANCELED, null).getStringExtra("filters"));
        facebook.sendRequest("data", "title", "message", "a");
        answer(Activity.RESULT_OK, error());
        assertEquals(Arrays.asList("OnFacebookGameRequestSuccess", "OnFacebookGameRequestCancel",
                "OnFacebookGameRequestFail"), NativeSide.names());

        facebook.InvitesFriends("a,b", "Play with me", "data");
        answer(Activity.RESULT_OK, ok);
        // The recipients from the result reach OnGetFacebookInviteResult as one JSON object with
        // keys to[0] and to[1].
        assertEquals(Arrays.asList("{\"to[0]\":\"a\",\"to[1]\":\"b\"}"), NativeSide.last("OnGetFacebookInviteResult"));
        facebook.sendRequest("data", "title", "message", "a");
        answer(Activity.RESULT_OK, ok);
        assertEquals("OnFacebookGameRequestSuccess", NativeSide.names().get(NativeSide.names().size() - 1));
    }

    @Test
    public void openGraphPostsToTheAction() {
        signIn("1");
        facebook.SendOpenGraphContents("game:trophy", "description", "title", "game:win", "https://example.com/i.png");
        GraphRequest post = GraphRequest.getPostedRequests().get(0);
        // The post goes to me/ followed by the action. Its only parameter maps the object type to
        // the image URL, so the title and description are not sent as parameters.
        assertEquals("me/game:win", post.getGraphPath());
        assertEquals("https://example.com/i.png", post.getParameters().getString("game:trophy"));
        assertEquals(1, post.getParameters().size());
    }
}
