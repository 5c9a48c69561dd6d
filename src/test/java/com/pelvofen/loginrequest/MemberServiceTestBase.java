package com.pelvofen.loginrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import memberservice.MemberServiceStub;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Starts the member service stand-in of stubs/ for each test, where the library's setting
 * loginrequest.base_api_url points, and a host activity of a fresh app: the library's held
 * activity is cleared as at a new process start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MemberServiceTestBase {
    static final String CLIENT_ID = "app-client";
    static final String CLIENT_SECRET = "app-secret";

    MemberServiceStub stub;
    Activity activity;
    LoginRequestService service;

    @Before
    public void startMemberServiceAndApp() throws Exception {
        stub = new MemberServiceStub(CLIENT_ID, CLIENT_SECRET);
        stub.startForLibrary();
        Field held = LoginRequestService.class.getDeclaredField("activity");
        held.setAccessible(true);
        held.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new LoginRequestService();
    }

    @After
    public void stopMemberService() throws Exception {
        stub.stop();
    }

    /** Collects one callback's arguments, which arrive on a background thread. */
    static final class Result {
        private final CountDownLatch done;
        private volatile Object[] args;

        Result() {
            this(1);
        }

        Result(int calls) {
            done = new CountDownLatch(calls);
        }

        void set(Object... values) {
            args = values;
            done.countDown();
        }

        Object[] await() throws InterruptedException {
            assertTrue("no callback in time", done.await(10, TimeUnit.SECONDS));
            return args;
        }

        /** The error code of the exception, which is the last argument. */
        String errorCode() throws InterruptedException {
            Object[] values = await();
            LoginRequestException e = (LoginRequestException) values[values.length - 1];
            assertNotNull("no exception", e);
            return e.getErrorCode();
        }
    }

    void initialize() throws InterruptedException {
        // 保存の結果とディスカバリーの結果で二度呼ばれる
        Result result = new Result(2);
        service.initialize(CLIENT_ID, CLIENT_SECRET, activity, null, (status, error, e) -> result.set(e));
        assertEquals(null, result.await()[0]);
        assertNotNull(service.getDataFromSharedPreferences(LoginRequestService.MAP_KEY_TOKEN_ENDPOINT));
    }

    Result login(String onetimeToken) {
        Result result = new Result();
        service.login(false, null, onetimeToken, (success, code, detail, e) -> result.set(success, code, detail, e));
        return result;
    }

    /** The activity that the library started last, once it has been started. */
    Intent startedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /** Plays the browser: the sign-in page of the stand-in answers with a redirect. */
    static String signIn(String authorizationUrl) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = client.newCall(new okhttp3.Request.Builder().url(authorizationUrl).build()).execute()) {
            assertEquals(302, response.code());
            return response.header("Location");
        }
    }

    /** A login with nothing stored: the browser login through LoginActivity. */
    void loginInBrowser() throws Exception {
        initialize();
        Result result = login(null);
        Intent intent = startedActivity();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        follow(loginActivity.findViewById(9), signIn(intent.getStringExtra(LoginRequestService.INTENT_KEY_WEB_VIEW_URL)));
        assertEquals(true, result.await()[0]);
    }

    /** Hands a link to the WebView's client, as the WebView does when a page goes to it. */
    static boolean follow(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url, true));
    }

    /** A request of the page itself (main frame) or of one of its images or scripts. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
