/*
 * Exercises the login jobs against MemberServiceStub the way an app calls them: endpoints stored
 * by initialize, the browser login with a PKCE challenge, token exchange with a one-time token,
 * fallback to the refresh token, terms and data-key checks that open the agreement page, user
 * info, paged shipping addresses, logout and withdrawal. Most tests start from loginInBrowser,
 * then change the stub's state or the stored tokens through the test_ hooks and check what the
 * next call reports, stores or starts. Started activities are read from the host activity in
 * order, so each test reads the intent of the screen the last call opened.
 */
package com.pelvofen.loginrequest;

import static com.pelvofen.loginrequest.LoginRequestService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The login jobs, member data, logout and withdrawal, as an app calls them. */
public class LoginJobsTest extends MemberServiceTestBase {

    @Test
    public void initializeStoresTheDiscoveredEndpointsAndTheClient() throws Exception {
        // Discovery stores the three endpoints under the stub's base URL, and the client id and
        // secret are stored as given.
        initialize();
        assertEquals(stub.baseUrl() + "/api/auth/1.0/idconnect/authorize",
                service.getDataFromSharedPreferences(MAP_KEY_AUTHORIZATION_ENDPOINT));
        assertEquals(stub.baseUrl() + "/api/auth/1.0/idconnect/token", service.getDataFromSharedPreferences(MAP_KEY_TOKEN_ENDPOINT));
        assertEquals(stub.baseUrl() + "/api/auth/1.0/idconnect/userinfo",
                service.getDataFromSharedPreferences(MAP_KEY_USERINFO_ENDPOINT));
        assertEquals(CLIENT_ID, service.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID));
        assertEquals(CLIENT_SECRET, service.getDataFromSharedPreferences(MAP_KEY_CLIENT_SECRET));
    }

    @Test
    public void loginWithNothingStoredSignsInThroughLoginActivity() throws Exception {
        initialize();
        // With nothing stored, login starts LoginActivity instead of calling back.
        Result result = login(null);
        Intent intent = startedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra(INTENT_KEY_WEB_VIEW_URL));
        assertEquals(CLIENT_ID, url.getQueryParameter("client_id"));
        assertEquals(PARAM_VALUE_LOGIN_BACK_URL, url.getQueryParameter("redirect_uri"));
        assertEquals("S256", url.getQueryParameter("code_challenge_method"));
        // The challenge in the URL must be derived from the verifier stored in preferences,
        // because that stored verifier is what gets sent when the code is redeemed.
        assertEquals(CodeChallengeGenerator.generateCodeChallenge(service.getDataFromSharedPreferences(MAP_KEY_CODE_VERIFIER)),
                url.getQueryParameter("code_challenge"));

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        String redirect = signIn(url.toString());
        follow(loginActivity.findViewById(9), redirect);

        // The login callback's arguments are success at index 0 and the exception at index 3.
        Object[] outcome = result.await();
        assertEquals(true, outcome[0]);
        assertNull(outcome[3]);
        assertTrue(loginActivity.isFinishing());
        String code = Uri.parse(redirect).getQueryParameter("code");
        // ShadowLog collects android.util.Log output, so no logged message may contain the
        // authorization code taken from the redirect.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the authorization code is logged: " + item.msg, item.msg.contains(code));
        }
        // A successful login leaves the access token and device secret in preferences and the id
        // token in the AccountManager.
        assertNotNull(service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN));
        assertNotNull(service.getDataFromSharedPreferences(MAP_KEY_DEVICE_SECRET));
        assertNotNull(service.getDataFromAccountManager(ACCOUNT_MANAGER_KEY_ID_TOKEN));
    }

    @Test
    public void loginByTokenExchangeChecksTermsAndDataAndLinksTheSession() throws Exception {
        loginInBrowser();
        // The member gets the "name" data key marked true and a name value, so the data check
        // passes during this login.
        stub.setDataKey("name", true);
        stub.setUserData("name", "Hanako");
        // リフレッシュトークンがなければ token exchange だけが通る
        service.test_clearRefreshToken();

        // With the refresh token cleared, success can only come from the token exchange, and the
        // stub then reports the one-time session as linked.
        Object[] outcome = login("ot-session-1").await();

        assertEquals(true, outcome[0]);
        assertNull(outcome[3]);
        assertTrue(stub.isLinked("ot-session-1"));
    }

    @Test
    public void loginFallsBackToTheRefreshTokenWhenTheExchangeIsRefused() throws Exception {
        loginInBrowser();
        String accessToken = service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        // Overwriting the device secret makes the exchange fail; a success with a different access
        // token shows that the refresh token was used instead.
        service.test_overWriteDeviceSec();

        Object[] outcome = login(null).await();

        assertEquals(true, outcome[0]);
        assertNull(outcome[3]);
        assertFalse(accessToken.equals(service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN)));
    }

    @Test
    public void outdatedTermsDeclinedOnTheTermsPageDeleteTheTokens() throws Exception {
        Result result = loginAfterTheTermsChanged();
        ShowAgreementPageActivity page = agreementPage();
        WebView webView = page.findViewById(6);
        // Loads the terms page itself so that the button click below happens while that page is
        // shown.
        webView.loadUrl(PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term?cid=" + CLIENT_ID);

        // The view with id 8 is clicked; the expected result is that login fails with 90501, both
        // tokens are removed and the page finishes.
        page.findViewById(8).performClick();

        assertEquals("90501", result.errorCode());
        // await returns the same arguments again, because the latch is already at zero after
        // errorCode.
        assertEquals(false, result.await()[0]);
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN));
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_REFRESH_TOKEN));
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsAgreedOnAnotherPageEndLoginThroughTheCancelLink() throws Exception {
        Result result = loginAfterTheTermsChanged();
        ShowAgreementPageActivity page = agreementPage();
        WebView webView = page.findViewById(6);
        webView.loadUrl(PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term/complete");

        // From the completion page, the cancel URL with result=agreed ends the login as a success
        // and closes the page.
        follow(webView, PARAM_VALUE_LOGIN_CANCEL_URL + "?result=agreed");

        Object[] outcome = result.await();
        assertEquals(true, outcome[0]);
        assertNull(outcome[3]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aMissingRequiredDataKeyOpensTheAgreementPage() throws Exception {
        loginInBrowser();
        // A required "tel" key that the member has no value for makes login open the agreement
        // page with a one-time cookie parameter.
        stub.setDataKey("tel", true);
        login(null);
        Uri url = Uri.parse(agreementPage().getIntent().getStringExtra(INTENT_KEY_WEB_VIEW_URL));
        assertNotNull(url.getQueryParameter(PARAM_KEY_SET_COOKIE_OT));
    }

    @Test
    public void aOneTimeTokenOfAnEarlierTermsPageIsNotSentAgain() throws Exception {
        loginInBrowser();
        stub.setAgreedTerm("member", "0");
        // The first login's one-time token is forwarded to the terms page; the second login,
        // without a token, must send neither that token nor is_merge.
        login("ot-session-3");
        assertEquals("ot-session-3", termsPage().getQueryParameter("onetime_token"));

        login(null);
        Uri page = termsPage();
        assertNull(page.getQueryParameter("onetime_token"));
        assertNull(page.getQueryParameter("is_merge"));
    }

    /** The terms page that the set-cookie URL of the agreement page goes on to. */
    private Uri termsPage() throws InterruptedException {
        Uri url = Uri.parse(startedActivity().getStringExtra(INTENT_KEY_WEB_VIEW_URL));
        // The terms page is not the started URL itself but the value of that URL's redirect_uri
        // parameter.
        return Uri.parse(url.getQueryParameter("redirect_uri"));
    }

    /** A login once the member's agreed terms are out of date. */
    private Result loginAfterTheTermsChanged() throws Exception {
        loginInBrowser();
        stub.setAgreedTerm("member", "0");
        return login(null);
    }

    /** The agreement page that login opened, with the set-cookie URL. */
    private ShowAgreementPageActivity agreementPage() throws InterruptedException {
        Intent intent = startedActivity();
        assertEquals(ShowAgreementPageActivity.class.getName(), intent.getComponent().getClassName());
        // Requiring "?" right after URL_SET_COOKIE checks that the query starts exactly where the
        // set-cookie URL ends.
        assertTrue(intent.getStringExtra(INTENT_KEY_WEB_VIEW_URL).startsWith(URL_SET_COOKIE + "?"));
        return Robolectric.buildActivity(ShowAgreementPageActivity.class, intent).setup().get();
    }

    @Test
    public void userInfoAndShippingAddressesComeFromTheMemberService() throws Exception {
        loginInBrowser();
        stub.setUserData("name", "Hanako");
        for (String town : new String[] {"North Street", "South Street", "East Street"}) {
            // Three addresses are added in order: North, South and East.
            stub.addAddress("Hanako", town);
        }

        Result info = new Result();
        service.getUserInfo((json, status, message, e) -> info.set(json, status, e));
        JsonObject user = JsonParser.parseString((String) info.await()[0]).getAsJsonObject();
        assertEquals("Hanako", user.get("name").getAsString());

        Result addresses = new Result();
        // Count "1" from index "1" skips North Street and returns a page holding only South
        // Street.
        service.getShippingAddress(null, null, null, "1", "1", (json, status, message, e) -> addresses.set(json, status, e));
        JsonObject body = JsonParser.parseString((String) addresses.await()[0]).getAsJsonObject();
        JsonArray page = body.getAsJsonArray("destination_info");
        assertEquals(1, page.size());
        assertEquals("South Street", page.get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void logoutEndsTheServerSessionAndClearsStoredData() throws Exception {
        loginInBrowser();
        String accessToken = service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        Result result = new Result();
        service.logout((code, status, message, e) -> result.set(code, status, e));

        Object[] outcome = result.await();
        // Logout reports "00000" with no exception at index 2, and it clears the stored tokens,
        // client and endpoints.
        assertEquals("00000", outcome[0]);
        assertNull(outcome[2]);
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN));
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID));
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_TOKEN_ENDPOINT));
        // The device secret in the AccountManager is expected to be an empty string rather than
        // null.
        assertEquals("", service.getDataFromAccountManager(ACCOUNT_MANAGER_KEY_DEVICE_SECRET));
        Request userInfo = new Request.Builder().url(stub.baseUrl() + "/api/auth/1.0/idconnect/userinfo")
                .header("Authorization", "Bearer " + accessToken).build();
        // Sending the old token straight to the userinfo endpoint must now get 401, which shows
        // that the session also ended on the server.
        try (Response response = new OkHttpClient().newCall(userInfo).execute()) {
            assertEquals(401, response.code());
        }
    }

    @Test
    public void withdrawUnlinksAndRemovesTheTokens() throws Exception {
        loginInBrowser();
        // The second login links session ot-session-2, so the unlink check after withdraw has
        // something to undo.
        login("ot-session-2").await();
        Result result = new Result();
        service.withdraw((code, status, message, e) -> result.set(code, status, e));

        Object[] outcome = result.await();
        assertEquals("00000", outcome[0]);
        assertNull(outcome[2]);
        assertFalse(stub.isLinked("ot-session-2"));
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN));
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_REFRESH_TOKEN));
    }
}
