/*
 * Shows a login page full-screen in a WebView built in code, with a 120-pixel close bar over its
 * bottom edge. The page loaded is the URL the launching Intent carries under
 * LoginRequestService.INTENT_KEY_WEB_VIEW_URL. The WebViewClient inspects each navigation. A URL
 * whose part before '?' equals LoginRequestService.PARAM_VALUE_LOGIN_BACK_URL has its "code"
 * parameter passed to LoginRequestService.getToken, and the screen ends with RESULT_OK. When both
 * domains are known, links to other hosts go to LoginRequestService.openUrl, as do paths under
 * /term/. The close button and a failed main-frame load end the screen with RESULT_CANCELED, while
 * the back key walks WebView history before ending with RESULT_OK. Every path that finishes the
 * activity first loads about:blank.
 */
package com.pelvofen.loginrequest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;
import java.util.Map;

/**
 * WebViewをフルスクリーンで表示するアクティビティ
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Name of the query parameter read from the back URL; its value is passed to
     * LoginRequestService.getToken.
     */
    public static final String PARAM_KEY_BACK_URL_AUTHENTICATION_CODE = "code";
    /**
     * Assigned in onCreate before any listener is attached; the click listener, the WebViewClient,
     * onKeyDown and onResume all reach the page through this field.
     */
    private WebView webView;

    /**
     * dpをpixelに変換するメソッド
     */
    private int dpToPixels(Activity activity, int dp) {
        // Scales dp by the screen density and truncates the fraction, e.g. with density 2.625, 10
        // dp gives 26.25 and then 26 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * アクティビティ生成時
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // プログラムで表示を構築
        // 1. ルートのLinearLayoutを作成
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // 2. WebViewを作成
        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        webView.setId(9);

        // Lets the page's viewport meta tag set the layout width instead of the WebView's own
        // width.
        webView.getSettings().setUseWideViewPort(true);

        // 3. 閉じるボタンのRelativeLayoutを作成
        RelativeLayout buttonLayout = new RelativeLayout(this);
        buttonLayout.setBackgroundColor(Color.rgb(240,240,240));
        // The bar height is a raw 120 pixels, not dp, so its physical size shrinks on denser
        // screens; ALIGN_PARENT_BOTTOM pins it to the bottom of the RelativeLayout it is later
        // added to.
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                120 // pixels
        );
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setPadding(dpToPixels(this,10),
                dpToPixels(this,10),
                dpToPixels(this,10),
                dpToPixels(this,10));
        buttonLayout.setHorizontalGravity(Gravity.RIGHT);
        buttonLayout.setVerticalGravity(Gravity.CENTER);
        buttonLayout.setId(10);

        // 4. 閉じるボタンを作成
        TextView closeButton = new TextView(this);
        closeButton.setText("閉じる");

        // スタイルを適用
        closeButton.setTextSize(18);
        closeButton.setTextColor(Color.rgb(65, 105, 225));
        // With the MATCH_PARENT height set below, this centres the label vertically inside the
        // bar.
        closeButton.setGravity(Gravity.CENTER_VERTICAL);
        closeButton.setPadding(
                dpToPixels(this,10),
                0,
                dpToPixels(this,10),
                0
        );

        // レイアウトパラメータを設定
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButton.setLayoutParams(buttonParams);
        closeButton.setBackground(null);
        closeButton.setId(11);


        // 5. クリックイベントを設定
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API levels below M the conditional yields null, so this logs "WebView Error:
                // null".
                Log.e(TAG, "WebView Error: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "Close button was tapped." : null));
                Log.d(TAG, "onReceivedError called!!");
                // The result and finish sit inside this check, so a tap does nothing if webView is
                // null; loading about:blank first replaces the login page before the activity
                // closes.
                if (webView != null) {
                    webView.loadUrl("about:blank");
                    setResult(RESULT_CANCELED);  // 呼び出し元に、本アクティビティではキャンセルされた旨設定
                    finish();                     // 本アクティビティを閉じる
                }
                return;
            }
        });

        // 6. レイアウトをView階層に追加
        buttonLayout.addView(closeButton);

        RelativeLayout layoutInLayout = new RelativeLayout(this);
        // The WebView is added before the bar, so the bar is drawn on top and covers the page's
        // bottom 120 pixels instead of shrinking it.
        layoutInLayout.addView(webView);

        layout.addView(layoutInLayout);
        layoutInLayout.addView(buttonLayout);
        // レイアウト確定
        setContentView(layout);

        Log.d(TAG, "webView確認:" + webView);

        // WebViewの設定
        webView.getSettings().setJavaScriptEnabled(true);

        // ステータスバーを非表示にする
        webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);


        //WebViewに独自のWebViewClientを設定する。（WebViewClientはWebViewが自分の画面に表示しているページの状態変化を通知してくる）
        webView.setWebViewClient(new WebViewClient() {

            // Returning true consumes a navigation so the WebView does not load it; the final
            // super call returns false and lets it load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 戻りURLのクエリには認可コードが入るため、クエリはログに出さない
                Log.d("--- ログ --->", "タップされたリンクのurl:" + request.getUrl().buildUpon().clearQuery().build());
                Log.d("--- ログ --->", "タップされたリンクのurl(getHost):" + request.getUrl().getHost());
                Log.d("--- ログ --->", "タップされたリンクのurl(getPath):" + request.getUrl().getPath());
                Log.d("--- ログ --->", "タップされたリンクのurl(getQuery):" + (request.getUrl().getQuery() != null ? "(取得済み)" : null));
                Log.d("--- ログ --->", "タップされたリンクのurl(パラメータなし):" + request.getUrl().toString().split("\\?")[0]);
                String url = request.getUrl().toString();

                String url_withoutParam = url.split("\\?")[0];
                String path = request.getUrl().getPath();

                // Stays empty when parsing fails, which makes the external-domain branch below
                // false for that URL.
                String hostname = "";
                try {
                    // java.net.URL throws for protocols it has no handler for, such as a custom
                    // app scheme, which lands in the catch.
                    URL u = new URL(url_withoutParam);
                    hostname = u.getHost();
                } catch (Exception ex) {
                    // フックしたURLのドメイン取得に失敗
                    CustomErrorCode customErrorCode = CustomErrorCode.LOGIN_GETTOKEN;
                    // Sets error type "04" on the shared CustomErrorCode.LOGIN_GETTOKEN value
                    // before its code is read into the exception.
                    customErrorCode.setErrorType( "04");
                    // Requires LoginRequestService.callback_login_api to be set; after reporting,
                    // the method still goes on to the checks below with an empty hostname.
                    LoginRequestService.callback_login_api.onAsyncFunctionFinished(false, null, null, new LoginRequestException(customErrorCode.getErrorCode(), "フックしたURLのドメイン取得に失敗 URL:" + url_withoutParam));
                }

                // 戻りURLの場合は、WebViewを閉じる
                if (url_withoutParam.equals(LoginRequestService.PARAM_VALUE_LOGIN_BACK_URL)) {
                    Log.d(TAG, "戻りURLと一致");

                    // クエリ(URLのパラメータからコードを抜き出す)
                    LoginRequestService service = new LoginRequestService();
                    Map<String, String> queryList = service.getQueryMap(request.getUrl().getQuery());
                    // Null when the map holds no "code" key; getToken is called with it either
                    // way.
                    String authentication_code = queryList.get(PARAM_KEY_BACK_URL_AUTHENTICATION_CODE);
                    Log.d(TAG, "authenticationc_code : " + (authentication_code != null ? "(取得済み)" : null));

                    // トークン取得
                    service.getToken(authentication_code);

                    // WebView終了
                    webView.loadUrl("about:blank");
                    setResult(Activity.RESULT_OK);
                    finish();
                    // Returning true keeps the WebView from loading the back URL itself.
                    return true;

                } else if (
                        !hostname.isEmpty() & !LoginRequestService.domain_gate.isEmpty() & !LoginRequestService.domain_base_api.isEmpty()  // ドメイン情報が取れている
                        && !hostname.equals(LoginRequestService.domain_gate) && !hostname.equals(LoginRequestService.domain_base_api)  // 画面用ドメインでも自社APIドメインでもない
                ) {
                    Log.d(TAG, "画面ドメインとAPIドメイン以外");
                    // The full URL, query included, goes to openUrl, and returning true keeps the
                    // WebView on its current page.
                    new LoginRequestService().openUrl(request.getUrl().toString());
                    return true;

                } else if (path != null && path.startsWith("/term/")) {
                    Log.d(TAG, "ShopApp内の規約ページ");
                    new LoginRequestService().openUrl(request.getUrl().toString());
                    return true;
                }

                // WebViewClient's default returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            //ページの更新が完了した時に呼び出される
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("Cookie", "cookieが設定されたか確認");
                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie returns null when the store holds no cookie for this URL; the result
                // is only logged.
                String cookies = cookieManager.getCookie(url);
                if (cookies != null) {
                    Log.d("Cookie", "cookieは設定済み");
                } else {
                    Log.d("Cookie", "cookieはnull");
                }
                // Scrolls back to the top after each page finishes loading.
                view.scrollTo(0, 0);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also fires for failed subresources; only a failed main page closes
                // the screen with RESULT_CANCELED.
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError called!!");
                if (error != null && webView != null && request.isForMainFrame()) {
                    webView.loadUrl("about:blank");
                    setResult(RESULT_CANCELED);  // 呼び出し元に、本アクティビティではキャンセルされた旨設定
                    finish();                     // 本アクティビティを閉じる
                }
            }

        });


        // 親のActivityから開くときに設定されたパラメータを取得
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an Intent without extras, so the caller must put the login
        // URL under INTENT_KEY_WEB_VIEW_URL when starting this activity.
        String loginUrl = extras.getString(LoginRequestService.INTENT_KEY_WEB_VIEW_URL);
        Log.d(TAG, "遷移後 パラメータ loginUrl : " + loginUrl);

        // Cookie acceptance is switched on before the first load so cookies from the login page's
        // first response are stored.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.loadUrl(loginUrl);


        return;
    }

    /**
     * 戻るボタンを押した際の挙動
     */
    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_BACK: // ← 戻るボタンが押された場合
                Log.d(TAG, "onKeyDown called!!");
                // While history exists, each back press goes one page back; the else branch runs
                // only when there is no earlier page.
                if( webView != null && webView.canGoBack() )
                {
                    // WebView内に戻るぺージがある場合は、WebView内を戻る（※ログイン画面内移動など）
                    Log.d(TAG, "onKeyDown 分岐1");
                    webView.goBack();
                } else
                {
                    // 戻るぺージがない場合は、WebViewを正常終了
                    Log.d(TAG, "onKeyDown 分岐2");
                    webView.loadUrl("about:blank");
                    // The caller receives RESULT_OK here just as after the back URL, so RESULT_OK
                    // alone does not show that getToken was called.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                // Consuming the back key stops the default handling, which would finish the
                // activity without a result.
                return true;
        }
        return super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called!!");
        if(webView != null)
        {
            // The page is not requested again: the WebView resumes with what it shows.
            this.webView.onResume();
        }
    }

}
