/*
 * Tests the WebView screens without the member service. LoginActivity loads exactly the URL given
 * in its intent extra, and each of LoginActivity, ShowPageActivity and ShowAgreementPageActivity
 * keeps running when a sub-resource fails to load but finishes when the main-frame page fails.
 * Each screen is built from an intent that carries INTENT_KEY_WEB_VIEW_URL, and its WebView is
 * looked up by a numeric id.
 */
package com.pelvofen.loginrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void showsTheGivenUrlInItsWebView() {
        String url = LoginRequestService.BASE_API_URL + "/api/auth/1.0/idconnect/authorize?client_id=c";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginRequestService.INTENT_KEY_WEB_VIEW_URL, url);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(9);
        // The loaded URL must equal the extra, query included.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /** The three WebView screens close on a page that fails to load, not on a failed image. */
    @Test
    public void onlyAFailedPageClosesAWebViewScreen() {
        String url = LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/mypage";
        for (Class<? extends Activity> screen : List.of(LoginActivity.class, ShowPageActivity.class, ShowAgreementPageActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra(LoginRequestService.INTENT_KEY_WEB_VIEW_URL, url);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // LoginActivity's WebView has a different id from the one the two page screens use.
            WebView webView = activity.findViewById(screen == LoginActivity.class ? 9 : 6);
            WebResourceError error = new WebResourceError() {
                public int getErrorCode() { return -2; }
                public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            };

            // The image failure is sent first, so a finishing activity after the second call can
            // only come from the page failure.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, MemberServiceTestBase.request(url + "/logo.png", false), error);
            assertFalse(screen.getName(), activity.isFinishing());
            shadowOf(webView).getWebViewClient().onReceivedError(webView, MemberServiceTestBase.request(url, true), error);
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
