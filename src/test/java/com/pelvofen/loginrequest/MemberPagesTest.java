/*
 * Checks that showMyPage, showResetPassword, showMemberInfo and showWaonPoint each get a one-time
 * token and start the set-cookie URL, with the member page inside its redirect_uri. The page opens
 * either in ShowPageActivity or as an ACTION_VIEW intent for the browser. It also checks how
 * ShowPageActivity handles links. assertPage takes a started intent apart: the set-cookie URL and
 * its one-time token first, then the page URL with its path, client id and one page-specific
 * parameter.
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

import org.junit.Test;
import org.robolectric.Robolectric;

/** The four member pages, opened with a one-time token, and the page activity's links. */
public class MemberPagesTest extends MemberServiceTestBase {

    @Test
    public void theFourPagesOpenTheSetCookieUrlWithAOneTimeToken() throws Exception {
        loginInBrowser();

        Result myPage = new Result();
        service.showMyPage(false, PARAM_VALUE_LOGIN_CANCEL_URL, "close", (code, status, message, e) -> myPage.set(e));
        // These callbacks store only the exception, so a null at index 0 means the page opened
        // without an error.
        assertNull(myPage.await()[0]);
        assertPage(startedActivity(), ShowPageActivity.class.getName(), "/mypage", "cancel_button_title", "close");

        Result resetPassword = new Result();
        service.showResetPassword(null, null, false, null, null, "1", "sms",
                (code, status, message, e) -> resetPassword.set(e));
        assertNull(resetPassword.await()[0]);
        assertPage(startedActivity(), ShowPageActivity.class.getName(), "/edit/password", "auth_type", "sms");

        Result memberInfo = new Result();
        service.showMemberInfo("https://app.example/done", "https://app.example/back", true, null, null, null, "app",
                (code, status, message, e) -> memberInfo.set(e));
        assertNull(memberInfo.await()[0]);
        // With true, the page goes to the browser instead of an activity, so no class is checked.
        assertPage(startedActivity(), null, "/edit/baseinfo", "reference", "app");

        Result point = new Result();
        service.showWaonPoint("https://app.example/back", true, null, (code, status, message, e) -> point.set(e));
        assertNull(point.await()[0]);
        assertPage(startedActivity(), null, "/point", "cancel_url", "https://app.example/back");
    }

    /** In the app (a class) the page activity, outside (null) the browser; both get the set-cookie URL. */
    private void assertPage(Intent intent, String activityClass, String page, String parameter, String value) {
        // A browser intent carries the URL as its data, and the in-app activity carries it as an
        // extra.
        String url = activityClass == null ? intent.getDataString() : intent.getStringExtra(INTENT_KEY_WEB_VIEW_URL);
        if (activityClass == null) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
        } else {
            assertEquals(activityClass, intent.getComponent().getClassName());
        }
        assertTrue(url, url.startsWith(URL_SET_COOKIE + "?"));
        assertNotNull(Uri.parse(url).getQueryParameter(PARAM_KEY_SET_COOKIE_OT));
        Uri pageUrl = Uri.parse(Uri.parse(url).getQueryParameter("redirect_uri"));
        // The query is cleared so that only the scheme, host and path are compared with the
        // expected page.
        assertEquals(PARAM_VALUE_SET_COOKIE_REDIRECT_URL + page, pageUrl.buildUpon().clearQuery().build().toString());
        assertEquals(CLIENT_ID, pageUrl.getQueryParameter(PARAM_KEY_GET_SHOW_CID));
        assertEquals(value, pageUrl.getQueryParameter(parameter));
    }

    @Test
    public void pageActivityClosesOnTheCancelLinkAndHandsOtherLinksToTheBrowser() throws Exception {
        loginInBrowser();
        service.showMemberInfo(null, null, false, null, null, null, null, (code, status, message, e) -> { });
        ShowPageActivity page = Robolectric.buildActivity(ShowPageActivity.class, startedActivity()).setup().get();
        WebView webView = page.findViewById(6);

        // A link to another site is handled by the client, which returns true and starts a browser
        // intent from the host activity with that URL.
        assertTrue(follow(webView, "https://other.example/news"));
        assertEquals("https://other.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
        String terms = PARAM_VALUE_SET_COOKIE_REDIRECT_URL.replace("/ns", "/term/member");
        // The member terms page is also handed to the browser even though it is on the member
        // site's host.
        assertTrue(follow(webView, terms));
        assertEquals(terms, shadowOf(activity).getNextStartedActivity().getDataString());
        // A page under the member site returns false, so the WebView loads it itself and the
        // activity stays open.
        assertFalse(follow(webView, PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/edit/baseinfo/confirm"));
        assertFalse(page.isFinishing());

        // Only the cancel URL closes the page activity.
        follow(webView, PARAM_VALUE_LOGIN_CANCEL_URL);
        assertTrue(page.isFinishing());
    }
}
