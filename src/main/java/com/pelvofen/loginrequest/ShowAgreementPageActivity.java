/*
 * Shows the page named in the starting Intent in a full-screen WebView under a bottom bar with a
 * 「閉じる」 text button, after the shared cookie store is emptied. The button, the back key once
 * WebView history runs out, and a link to LoginRequestService.PARAM_VALUE_LOGIN_CANCEL_URL all
 * close the screen by one rule on the page shown. On SET_COOKIE_REDIRECT_URL + "/auth/term" the
 * token is deleted and RESULT_CANCELED returned; elsewhere callback_login_api is told of success
 * and RESULT_OK returned. Off-domain and "/term/" links go to openUrl, and a failed main-frame
 * load closes with RESULT_CANCELED.
 */
package com.pelvofen.loginrequest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * 利用規約画面をwebViewで表示するActivity
 */
public class ShowAgreementPageActivity extends AppCompatActivity {
    private static final String TAG = "ShowAgreementActivity";

    public static final String PARAM_KEY_BACK_URL_ONTIME_TOKEN = "onetime_token";
    public static final String PARAM_KEY_BACK_URL_REDIRECT_URI = "redirect_uri";
    /**
     * Created anew in each onCreate and used by the close button, the cancel-URL branch and
     * onKeyDown to call deleteToken(); being static, one instance is shared by every instance of
     * this activity.
     */
    private static LoginRequestService service;
    private static Activity activity;
    /**
     * Built in onCreate and read by the button listener, the WebViewClient callbacks, onKeyDown
     * and onResume.
     */
    private WebView webView;


    /**
     * dpからpixelsに変換
     *
     * @param activity アクティビティ
     * @param dp       変換したい値
     * @return dpからpixelsに変換した値
     */
    private int dpToPixels(Activity activity, int dp) {
        // Multiplies dp by the display density and truncates toward zero: at density 2.0, 10 dp
        // gives 20 px, and at 1.5, 7 dp gives 10.5, returned as 10.
        Resources r = activity.getResources();
        DisplayMetrics m = r.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any listener below can fire, since all three exits that land on the
        // terms page call deleteToken() on it.
        service = new LoginRequestService();

        //画面上部表示部分　レイアウトを作る
        //全ての親レイアウトを作る
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        //画面上部表示部分　WebView設定
        //  幅・高さ : 親に合わせる
        //  ID : 6
        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setId(6);

        //ここから下の画面表示部分を作る
        //表示用レイアウトを作る
        RelativeLayout viewBase = new RelativeLayout(this);
        viewBase.setBackgroundColor(Color.rgb(240, 240, 240));
        // The bar's height of 120 is in raw pixels, unlike its padding, which goes through
        // dpToPixels; ALIGN_PARENT_BOTTOM pins it along the bottom of the full-height WebView.
        RelativeLayout.LayoutParams viewBaseLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 120);
        viewBaseLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        viewBase.setLayoutParams(viewBaseLp);
        viewBase.setPadding(dpToPixels(this, 10), dpToPixels(this, 10), dpToPixels(this, 10), dpToPixels(this, 10));
        viewBase.setHorizontalGravity(Gravity.RIGHT);
        viewBase.setVerticalGravity(Gravity.CENTER);
        viewBase.setId(7);

        //戻るボタンを作る
        TextView backButton = new TextView(this);
        backButton.setText("閉じる");
        backButton.setTextSize(18);
        backButton.setTextColor(Color.rgb(65, 105, 225));
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(dpToPixels(this, 10), 0, dpToPixels(this, 10), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(lp);
        backButton.setBackground(null);
        backButton.setId(8);
        // 「閉じる」クリックされたときの処理
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything after the first "?" is dropped so parameters do not affect the match.
                // For example, ".../ns/auth/term?x=1" becomes ".../ns/auth/term". A URL with a "#"
                // fragment and no query does not match. Before a page is shown the URL is null,
                // which counts as still being on the terms page.
                String url = webView.getUrl() != null ? webView.getUrl().split("\\?")[0] : LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term";
                // On the terms page, closing counts as declining: the stored token is deleted and
                // the caller gets RESULT_CANCELED with no callback. On any other page the login
                // callback is told of success with code "200" before RESULT_OK.
                if( url.equals(LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term")) {
                    Log.d(TAG, "規約URLと一致");
                    Log.d(TAG, "永続化消す");
                    service.deleteToken();//永続化していた情報をクリア
                    //-- 成功ではない！！
                    webView.loadUrl("about:blank");
                    setResult(RESULT_CANCELED);
                } else {
                    Log.d(TAG, "規約画面　終了");
                    //-- コールバックに終了を伝える！
                    LoginRequestService.callback_login_api.onAsyncFunctionFinished(true, "200", "", null);
                    //-- この画面を終える。
                    webView.loadUrl("about:blank");
                    setResult(RESULT_OK);
                }
                // setResult runs before finish() in both branches so the caller receives the
                // chosen code.
                finish();
            }
        });
        viewBase.addView(backButton);

        //レイアウトに画面上部表示を入れる
        RelativeLayout viewContent = new RelativeLayout(this);
        // The WebView is added first and the bar later, so the bar is drawn over the bottom of the
        // page instead of taking space from it.
        viewContent.addView(webView);
        mainLayout.addView(viewContent);

        //レイアウトに下部表示を入れる
        viewContent.addView(viewBase);

        //-- 画面に表示！
        setContentView(mainLayout);

        Log.d(TAG,"webView確認:" + webView);
        //-- WebView にJavascriptの実行許可を行う --//
        webView.getSettings().setJavaScriptEnabled(true);

        //WebViewにClientを設定する
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("--- ログ --->", "タップされたリンクのurl:" + request.getUrl());
                Log.d("--- ログ --->", "タップされたリンクのurl(getHost):" + request.getUrl().getHost());
                Log.d("--- ログ --->", "タップされたリンクのurl(getPath):" + request.getUrl().getPath());
                Log.d("--- ログ --->", "タップされたリンクのurl(getQuery):" + request.getUrl().getQuery());
                Log.d("--- ログ --->", "タップされたリンクのurl(パラメータなし):" + request.getUrl().toString().split("\\?")[0]);

                // The query is cut off before comparing, so a cancel URL with "?a=1" still
                // matches; the host comes from that trimmed string, and a URL java.net.URL cannot
                // parse leaves domainCheck empty, which keeps the link out of the off-domain
                // branch.
                String urlChecked = request.getUrl().toString().split("\\?")[0];
                String path = request.getUrl().getPath();
                String domainCheck;
                try{
                     domainCheck = new URL(urlChecked).getHost();
                } catch (Exception e) {
                    Log.d(TAG, "フックしたURLのドメイン取得に失敗 URL:" + urlChecked);
                    domainCheck = "";
                }

                // Tested first, so the cancel URL closes the screen even when its host lies
                // outside both domains; the result is decided from the page currently shown, by
                // the same rule as the close button.
                if(urlChecked.equals(LoginRequestService.PARAM_VALUE_LOGIN_CANCEL_URL)){
                    Log.d(TAG, "戻りURLと一致");
                    String url = webView.getUrl().split("\\?")[0];
                    if( url.equals(LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term")) {
                        Log.d(TAG, "現在のURLが規約URLと一致");
                        Log.d(TAG, "永続化消す");
                        service.deleteToken();//永続化していた情報をクリア
                        //-- 成功ではない！！
                        webView.loadUrl("about:blank");
                        setResult(RESULT_CANCELED);
                    } else {
                        Log.d(TAG, "規約画面　終了");
                        //-- コールバックに終了を伝える！
                        LoginRequestService.callback_login_api.onAsyncFunctionFinished(true, "200", "", null);
                        //-- この画面を終える。
                        webView.loadUrl("about:blank");
                        setResult(RESULT_OK);
                    }
                    finish();
                } else if(( ( !domainCheck.isEmpty() & !LoginRequestService.domain_gate.isEmpty() & !LoginRequestService.domain_base_api.isEmpty() ) && !domainCheck.equals(LoginRequestService.domain_gate)) && !domainCheck.equals(LoginRequestService.domain_base_api)){
                    Log.d(TAG, "画面ドメインとAPIドメイン以外");
                    service.openUrl(request.getUrl().toString());
                    return true;
                }else  if( path!=null && path.startsWith("/term/") ){
                    Log.d(TAG, "iRetailer内の規約ページ");
                    LoginRequestService service = new LoginRequestService();
                    service.openUrl(request.getUrl().toString());
                    return true;
                }

                // Any link not handed to openUrl falls through to the default handling, which lets
                // this WebView load it.
                return super.shouldOverrideUrlLoading(view, request);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG,"onReceivedError called!!");
                if(error!=null && webView!=null && request.isForMainFrame()) {
                    // This overload runs for failed subresources as well as the main page; only a
                    // failed main page closes the screen with RESULT_CANCELED.
                    webView.loadUrl("about:blank");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG,"onPageFinished called!!");
                Log.d("Cookie","cookieが設定されたか確認");
                // The cookie lookup only feeds the log; each finished page is then scrolled back
                // to its top.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    Log.d("Cookie","cookieは設定済み");
                } else {
                    Log.d("Cookie","cookieはnull");
                }

                //最上部へscroll
                view.scrollTo(0,0);
            }


        });


        Intent intent =  getIntent();
        // The starting Intent must carry extras holding the URL under INTENT_KEY_WEB_VIEW_URL.
        String urlStr = intent.getExtras().getString(LoginRequestService.INTENT_KEY_WEB_VIEW_URL);
        Log.d(TAG, "遷移後 パラメータ loadUrl :["+urlStr+"]");

        //-- WebViewに対してCookieを許可 --//
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are enabled and the process-wide store, shared with every WebView in the app, is
        // emptied before the page is requested; third-party cookies are then allowed for this
        // WebView only.
        cookieManager.setAcceptCookie(true);//Cookieの利用許可
        cookieManager.removeAllCookies(null);//Cookieを破棄
        cookieManager.setAcceptThirdPartyCookies(webView, true);//サードパーティCookieの利用許可

        //-- Webページを読み込む --//
        webView.loadUrl(urlStr);
    }

   //端末の戻るボタンが押されたとき
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back through WebView history while any
        // remains, and only when none is left does it close the screen by the same terms-page rule
        // as the close button. Other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d(TAG, "onKeyDown called!!");
            if( webView!=null && webView.canGoBack()){
                Log.d(TAG, "onKeyDown 分岐1");
                webView.goBack();
            }else {
                Log.d(TAG, "onKeyDown 分岐2");
                // ページ表示前（URLがnull）は規約画面のままとして扱う
                String url = webView.getUrl() != null ? webView.getUrl().split("\\?")[0] : LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term";
                if( url.equals(LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term")) {
                    Log.d(TAG, "規約URLと一致");
                    Log.d(TAG, "永続化消す");
                    service.deleteToken();//永続化していた情報をクリア
                    //-- 成功ではない！！
                    webView.loadUrl("about:blank");
                    setResult(RESULT_CANCELED);
                } else {
                    Log.d(TAG, "規約画面　終了");
                    //-- コールバックに終了を伝える！
                    LoginRequestService.callback_login_api.onAsyncFunctionFinished(true, "200", "", null);
                    //-- この画面を終える。
                    webView.loadUrl("about:blank");
                    setResult(RESULT_OK);
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //この画面が前面に来たら
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume called!!");
        if(webView!=null) {
            // The page is not requested again: the WebView resumes with what it shows.
            webView.onResume();
        }
    }


}
