/*
 * Runs the library end to end under Robolectric against a local MemberServiceStub and prints each
 * callback's arguments in call order. Every library call gets a lambda that passes its arguments
 * to report, which queues one line on the shared results queue from whatever thread the library
 * calls back on. After each call, print takes a set number of lines from that queue, so each count
 * must match how many callbacks the call makes. The browser step reads the sign-in redirect over
 * HTTP and hands it to LoginActivity's WebViewClient, which is what lets the first login finish.
 * The stub is stopped in the finally block even when a step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pelvofen.loginrequest.LoginActivity;
import com.pelvofen.loginrequest.LoginRequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import memberservice.MemberServiceStub;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The library's example: an app's part, run under Robolectric against the member service
 * stand-in of stubs/. It prints each call's result as the library reports it.
 * Run: mvn -B -q test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    /**
     * Holds at most 16 unread lines; ArrayBlockingQueue.add throws IllegalStateException when the
     * queue is full, so callbacks must be drained by print before that many pile up.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(16);
    /**
     * The host activity given to initialize; startedActivity reads from it the intents that the
     * library starts.
     */
    private Activity app;

    @Test
    public void run() throws Exception {
        // The stub is created with the same client id and secret that initialize sends below.
        MemberServiceStub memberService = new MemberServiceStub("example-client", "example-secret");
        System.out.println("member service stand-in at " + memberService.startForLibrary());
        // Seeds the member data and two addresses that getUserInfo and getShippingAddress print
        // later.
        memberService.setUserData("name", "Pelvofen Hanako");
        memberService.addAddress("Pelvofen Hanako", "1-2-3 North Street, Sample City");
        memberService.addAddress("Pelvofen Taro", "4-5-6 South Street, Sample City");
        app = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRequestService service = new LoginRequestService();
        try {
            service.initialize("example-client", "example-secret", app, null, (status, error, e) -> report("initialize", status, error, e));
            // initialize calls back twice, once after storing the client and once after endpoint
            // discovery, so two lines are read here.
            print(2);

            // With nothing stored, this login starts LoginActivity and does not call back until
            // playTheBrowser delivers the redirect, so its line is printed only after that step.
            service.login(false, null, null, (success, code, detail, e) -> report("login (browser)", success, code, detail, e));
            playTheBrowser();
            print(1);

            // A one-time token together with the tokens stored by the previous login sends this
            // call down the token-exchange path instead of the browser.
            service.login(false, null, "example-onetime-token",
                    (success, code, detail, e) -> report("login (token exchange, terms, data, SP link)", success, code, detail, e));
            print(1);

            service.getUserInfo((json, status, error, e) -> report("getUserInfo", json, status, e));
            print(1);

            // The last two strings are a count and a start index, so "10","0" asks for up to ten
            // addresses from the first, which covers both seeded ones.
            service.getShippingAddress(null, null, null, "10", "0", (json, status, error, e) -> report("getShippingAddress", json, status, e));
            print(1);

            service.showMyPage(false, LoginRequestService.PARAM_VALUE_LOGIN_CANCEL_URL, "close",
                    (code, status, message, e) -> report("showMyPage", code, status, e));
            print(1);
            // showMyPage passed false, so it started an in-app page activity whose URL is carried
            // as an extra; the intent is consumed here.
            System.out.println("  opened " + startedActivity().getStringExtra(LoginRequestService.INTENT_KEY_WEB_VIEW_URL));

            service.withdraw((code, status, message, e) -> report("withdraw", code, status, message, e));
            print(1);

            service.login(false, null, null, (success, code, detail, e) -> report("login (again)", success, code, detail, e));
            print(1);
            service.logout((code, status, message, e) -> report("logout", code, status, e));
            print(1);
        } finally {
            // Frees the stub's server even when an assertion or a timeout above throws.
            memberService.stop();
        }
    }

    /** The WebView's part: the sign-in page answers with a redirect, handed to LoginActivity's WebViewClient. */
    private void playTheBrowser() throws Exception {
        // Waits for the LoginActivity intent that the first login started; the URL extra in it is
        // the authorization URL.
        Intent intent = startedActivity();
        String authorizationUrl = intent.getStringExtra(LoginRequestService.INTENT_KEY_WEB_VIEW_URL);
        // Redirects are turned off so that the sign-in answer's Location header, which carries the
        // result of signing in, can be read instead of followed.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        String redirect;
        try (Response response = browser.newCall(new Request.Builder().url(authorizationUrl).build()).execute()) {
            redirect = response.header("Location");
        }
        // LoginActivity is built from the very intent the library started, so its WebViewClient
        // works on that login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = login.findViewById(9);
        // Describes the redirect as a main-frame navigation, as a WebView would report it.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(redirect); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // Calling the client's shouldOverrideUrlLoading directly makes LoginActivity handle the
        // redirect, which completes the login job.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    private Intent startedActivity() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, because the library starts activities
        // from background threads; getNextStartedActivity removes the intent it returns.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no activity started");
    }

    private void report(String call, Object... values) {
        // Arrays.toString prints a null argument as "null", so both the success and the failure
        // callbacks show their values.
        results.add(call + ": " + Arrays.toString(values));
    }

    /** Prints the next results; the library calls back on background threads. */
    private void print(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // poll returns null once ten seconds pass, and that is turned into an exception so the
            // run stops instead of printing stale lines.
            String result = results.poll(10, TimeUnit.SECONDS);
            if (result == null) {
                throw new IllegalStateException("no result in time");
            }
            System.out.println(result);
        }
    }
}
