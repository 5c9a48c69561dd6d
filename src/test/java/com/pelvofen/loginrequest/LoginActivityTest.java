package com.pelvofen.loginrequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void showsTheGivenUrlInItsWebView() {
        String url = LoginRequestService.BASE_API_URL + "/api/auth/1.0/idconnect/authorize?client_id=c";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginRequestService.INTENT_KEY_WEB_VIEW_URL, url);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(9);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
