/*
 * Checks the error codes that the library's jobs pass to their callbacks when they are called out
 * of order, get missing arguments, are refused by the server or cannot connect. The tests build on
 * MemberServiceTestBase: initialize, login and loginInBrowser bring the service to the state a
 * case needs. Result waits for the callback, and errorCode reads the code of the
 * LoginRequestException passed last. Several cases write stored preferences directly, such as an
 * endpoint, a token, the code verifier or the client id, to reach a path without a server round
 * trip.
 */
package com.pelvofen.loginrequest;

import static com.pelvofen.loginrequest.LoginRequestService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.HashMap;

/** The codes that the jobs report before they can run, and the server's and the network's errors. */
public class ErrorPathsTest extends MemberServiceTestBase {

    @Test
    public void callsBeforeInitializeOrLoginGiveTheirCodes() throws Exception {
        // Before initialize, user info expects 91001 and login expects 90100.
        Result userInfo = new Result();
        service.getUserInfo((json, status, message, e) -> userInfo.set(e));
        assertEquals("91001", userInfo.errorCode());
        assertEquals("90100", login(null).errorCode());

        // After initialize but before any login, each member job reports its own code instead of
        // sending a request.
        initialize();
        Result myPage = new Result();
        service.showMyPage(false, null, null, (code, status, message, e) -> myPage.set(e));
        assertEquals("91201", myPage.errorCode());
        Result logout = new Result();
        service.logout((code, status, message, e) -> logout.set(e));
        assertEquals("91601", logout.errorCode());
        Result withdraw = new Result();
        service.withdraw((code, status, message, e) -> withdraw.set(e));
        assertEquals("92001", withdraw.errorCode());
    }

    @Test
    public void missingArgumentsAreRefusedBeforeAnyRequest() throws Exception {
        initialize();
        Result shipping = new Result();
        // A null count is refused with 91100 before any request is sent, while the start index "0"
        // is given.
        service.getShippingAddress(null, null, null, null, "0", (json, status, message, e) -> shipping.set(e));
        assertEquals("91100", shipping.errorCode());
        Result outside = new Result();
        // Asked to open outside the app with only a return URL set, the job reports 91303.
        service.showResetPassword(null, "https://app.example/back", true, null, null, null, null,
                (code, status, message, e) -> outside.set(e));
        assertEquals("91303", outside.errorCode());
    }

    @Test
    public void aServerErrorReachesTheCallbackWithItsCode() throws Exception {
        loginInBrowser();
        // Overwriting the stored access token makes the server refuse it; the callback gets the
        // server's code 40101 and the HTTP status "401" as its second argument.
        service.test_overWriteAccessToken();
        Result shipping = new Result();
        service.getShippingAddress(null, null, null, "10", "0", (json, status, message, e) -> shipping.set(json, status, e));
        assertEquals("40101", shipping.errorCode());
        assertEquals("401", shipping.await()[1]);
    }

    @Test
    public void aCodeRedeemedWithAnotherVerifierIsRefused() throws Exception {
        initialize();
        Result result = login(null);
        Intent intent = startedActivity();
        String redirect = signIn(intent.getStringExtra(INTENT_KEY_WEB_VIEW_URL));
        // Replacing the code verifier after the authorization URL was built means the verifier
        // sent when the code is redeemed no longer matches the challenge, so the token endpoint
        // answers 400 and no access token is stored.
        service.saveDataToSharedPreferences(MAP_KEY_CODE_VERIFIER, SecurityRandomValueGenerator.generate());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        follow(loginActivity.findViewById(9), redirect);

        Object[] outcome = result.await();
        assertEquals(false, outcome[0]);
        assertEquals("400", outcome[1]);
        assertNull(service.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN));
    }

    @Test
    public void errorCodesDoNotDependOnEarlierCalls() throws Exception {
        initialize();
        Result resetPassword = new Result();
        // Each job is expected to report its own code whatever a previous call reported, so the
        // two calls here must return different codes.
        service.showResetPassword(null, null, false, null, null, null, null, (code, status, message, e) -> resetPassword.set(e));
        assertEquals("91301", resetPassword.errorCode());
        Result myPage = new Result();
        service.showMyPage(false, null, null, (code, status, message, e) -> myPage.set(e));
        assertEquals("91201", myPage.errorCode());

        // 接続できないユーザー情報エンドポイント
        service.saveDataToSharedPreferences(MAP_KEY_USERINFO_ENDPOINT, closedPortUrl() + "/userinfo");
        // Storing a token gets getUserInfo past its login check, so the failed connection itself
        // is what produces 91099.
        service.saveDataToSharedPreferences(MAP_KEY_ACCESS_TOKEN, "token");
        Result userInfo = new Result();
        service.getUserInfo((json, status, message, e) -> userInfo.set(e));
        assertEquals("91099", userInfo.errorCode());

        // Without a stored client id, makeLoginUrl throws 90100 synchronously instead of reporting
        // through a callback.
        service.removeValueFromSharedPreferences(MAP_KEY_CLIENT_ID);
        try {
            service.makeLoginUrl(false, null, null, stub.baseUrl());
            fail("no client id");
        } catch (LoginRequestException e) {
            assertEquals("90100", e.getErrorCode());
        }
    }

    /** A URL at a port of this machine where nothing listens. */
    private static String closedPortUrl() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is closed on leaving the try
        // block, so nothing is listening at the returned URL.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void loginAfterLogoutWithoutInitializeReportsIt() throws Exception {
        loginInBrowser();
        Result logout = new Result();
        service.logout((code, status, message, e) -> logout.set(e));
        // Waits for the logout to finish, since the 90100 check below relies on the data that
        // logout removes.
        logout.await();

        assertEquals("90100", login(null).errorCode());
    }

    @Test
    public void aFailedTermsRequestMovesTheLoginOnToTheLoginScreen() throws Exception {
        loginInBrowser();
        // Only the terms request is made to fail; the token steps before it still succeed.
        stub.setUnavailable("GET /api/auth/1.0/client/agreement");
        login(null);
        // token exchange と refresh token の後の規約確認が失敗し、ログイン画面に進む
        assertEquals(LoginActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageUrlTaskReportsANetworkFailureToItsCallback() throws Exception {
        // Points the LOGIN page URL at the closed port and runs the page-URL task directly, so the
        // connection failure reaches the getShowUrl callback as 90199.
        FuncType.LOGIN.setUrl(closedPortUrl() + "/page");
        Result result = new Result();
        new AsyncHttpRequest((AsyncFunctionCallback_getShowUrl) (status, url, error, e) -> result.set(status, url, e),
                new HashMap<>(), null, FuncType.LOGIN).execute(new Uri.Builder());
        assertEquals("90199", result.errorCode());
    }
}
