/*
 * Shows a linked page in a full-screen WebView with a 「閉じる」 text button in a bar at the bottom,
 * loading the URL given in the starting Intent after the process-wide cookie store is emptied. The
 * close button, the back key once WebView history is exhausted, and a link to
 * LoginRequestService.PARAM_VALUE_LOGIN_CANCEL_URL all blank the page and finish with RESULT_OK,
 * with no token deletion or callback. A failed main-frame load finishes with RESULT_CANCELED.
 * Links whose host is outside both configured domains, or whose path starts with "/term/", go to a
 * new LoginRequestService's openUrl instead of loading here.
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
 * 各種リンク先画面をwebViewで表示するActivity
 */
public class ShowPageActivity extends AppCompatActivity {
    private static final String TAG = "ShowPageActivity";

    public static final String PARAM_KEY_BACK_URL_ONTIME_TOKEN = "onetime_token";
    public static final String PARAM_KEY_BACK_URL_REDIRECT_URI = "redirect_uri";
    /**
     * Created in onCreate and used by the button, the WebViewClient callbacks, onKeyDown and
     * onResume.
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
        // Multiplies dp by the display density and truncates: at density 3.0, 10 dp gives 30 px;
        // at 1.5, 7 dp gives 10.5, returned as 10.
        Resources r = activity.getResources();
        DisplayMetrics m = r.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // The bar is 120 raw pixels high while its padding is 10 dp converted; ALIGN_PARENT_BOTTOM
        // keeps it along the bottom edge, overlapping the full-height WebView.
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
                //-- この画面を終える。
                webView.loadUrl("about:blank");
                // Unlike the terms screen, closing here is reported as RESULT_OK whatever page is
                // shown; setResult precedes finish() so the caller receives it.
                setResult(RESULT_OK);
                finish();
            }
        });
        viewBase.addView(backButton);

        //レイアウトに画面上部表示を入れる
        RelativeLayout viewContent = new RelativeLayout(this);
        // The bar is added to viewContent after the WebView, so it is drawn over the page's bottom
        // edge.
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

                // The query is stripped before both the cancel-URL comparison and the host lookup;
                // a URL that java.net.URL cannot parse leaves domainCheck empty, which keeps the
                // link out of the off-domain branch.
                String urlChecked = request.getUrl().toString().split("\\?")[0];
                String domainCheck;
                try{
                    domainCheck = new URL(urlChecked).getHost();
                } catch (Exception e) {
                    Log.d(TAG, "フックしたURLのドメイン取得に失敗 URL:" + urlChecked);
                    domainCheck = "";
                }
                // The cancel URL is tested first, so it closes the screen even when its host is
                // outside both domains.
                if(urlChecked.equals(LoginRequestService.PARAM_VALUE_LOGIN_CANCEL_URL)){
                    Log.d(TAG, "戻りURLと一致");
                    //-- ~~ WebViewClose
                    webView.loadUrl("about:blank");
                    setResult(RESULT_OK);
                    finish();
                }else if( ( !domainCheck.isEmpty() & !LoginRequestService.domain_gate.isEmpty() & !LoginRequestService.domain_base_api.isEmpty() ) && !domainCheck.equals(LoginRequestService.domain_gate) && !domainCheck.equals(LoginRequestService.domain_base_api)){
                    Log.d(TAG, "画面ドメインとAPIドメイン以外");
                    LoginRequestService service = new LoginRequestService();
                    service.openUrl(request.getUrl().toString());
                    return true;
                }else  if( request.getUrl().getPath()!=null && request.getUrl().getPath().startsWith("/term/") ){
                    Log.d(TAG, "iRetailer内の規約ページ");
                    LoginRequestService service = new LoginRequestService();
                    service.openUrl(request.getUrl().toString());
                    return true;
                }

                // Any link not handed to openUrl gets the default handling, which loads it in this
                // WebView.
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
                // The cookie value is read only for logging; each finished page is then scrolled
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
        // Cookies are allowed and the cookie store, which every WebView in the app shares, is
        // emptied before the page is requested; third-party cookies are enabled for this WebView
        // alone.
        cookieManager.setAcceptCookie(true);//Cookieの利用許可
        cookieManager.removeAllCookies(null);//Cookieを破棄
        cookieManager.setAcceptThirdPartyCookies(webView, true);//サードパーティCookieの利用許可

        //-- Webページを読み込む --//
        webView.loadUrl(urlStr);

    }


    //端末の戻るボタンが押されたとき
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it walks back through WebView history first and closes
        // the screen with RESULT_OK only when no history remains. Other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d(TAG, "onKeyDown called!!");
            if( webView!=null && webView.canGoBack()){
                Log.d(TAG, "onKeyDown 分岐1");
                webView.goBack();
            }else {
                Log.d(TAG, "onKeyDown 分岐2");
                //-- この画面を終える。
                webView.loadUrl("about:blank");
                setResult(RESULT_OK);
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
