/*
 * Handles sign-in against an OpenID Connect style server on Android: it loads the server's
 * endpoint list, logs the user in, keeps the tokens and opens member web pages. initialize must
 * run first. It puts the Activity in a static field and writes the client id, the client secret
 * and the discovered endpoints to a private SharedPreferences file that every later method reads.
 * login tries three paths in turn: token exchange with a stored device secret and id token, then
 * the refresh token, then a browser login in LoginActivity; getToken trades the resulting
 * authorization code for tokens using the PKCE verifier that makeLoginUrl saved. After a
 * token-exchange or refresh success, checkAgreement and checkRequired compare terms versions and
 * required profile keys, then either open the agreement page or finish with registerLinkage. The
 * show* methods get a one-time token through getOT and open a cookie-setting URL; logout and
 * withdraw clear what was stored.
 */
package com.pelvofen.loginrequest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * Instances share the static activity and callback_login_api fields, so the latest initialize,
 * browser-login loginExec or showAgreementPage call decides which Activity and login callback
 * every instance uses. All other login state sits in one SharedPreferences file under the
 * MAP_KEY_* names, plus one AccountManager account. That is why one instance can read what another
 * saved, and why the order initialize, then login, then the member calls has to hold.
 */
public class LoginRequestService {

    /**
     * ログ出力
     */
    private static final String TAG = "LoginRequestService";

    /**
     * ベースURL（システムプロパティ loginrequest.base_api_url があればその値）
     */
    public static final String BASE_API_URL = System.getProperty("loginrequest.base_api_url", "https://test-api.shop.example");

    /**
     *  ゲートドメイン
     */
    public static final String BASE_API_URL_GATE_AEON_COM = "https://test-gate.shop.example";

    /**
     * SetCookie URL
     */
    public static final String URL_SET_COOKIE =  BASE_API_URL + "/api/auth/1.0/idconnect/cookie";

    /**
     * SP連携URL
     */
    public static final String URL_SP_LINK = BASE_API_URL + "/api/auth/1.0/idconnect/sp/link";

    /**
     * データキー取得
     */
    public static final String URL_GET_DATAKEY = BASE_API_URL + "/api/auth/1.0/client/datakey";

    /**
     * OIDC Discovery エンドポイント
     */
    public static final String URL_CONFIGURATION_ENDPOINT = BASE_API_URL + "/api/auth/1.0/idconnect/.well-known/openid-configuration";

    /**
     * OT発行
     */
    public static final String URL_GET_OT = BASE_API_URL + "/api/auth/1.0/idconnect/ot";

    /**
     * プロファイル取得
     */
    public static final String URL_GET_PROFILE = BASE_API_URL + "/api/auth/1.0/square/form/profile";

    /**
     * 配送先情報
     */
    public static final String URL_GET_SHIPPING_ADDRESS = BASE_API_URL + "/api/auth/1.0/idconnect/destination";

    /**
     * 会員情報ページ
     */
    public static final String URL_GET_URL_SHOW_MEMBER_INFO = BASE_API_URL + "/api/user/1.0/showmemberinfo";

    /**
     * WAONポイント照会・設定
     */
    public static final String URL_GET_URL_SHOW_WAON_POINT = BASE_API_URL + "/api/user/1.0/waonpoint";

    /**
     * パスワードリセット
     */
    public static final String URL_GET_URL_SHOW_RESET_PASSWORD = BASE_API_URL + "/api/user/1.0/resetpassword";

    /**
     * マイページ
     */
    public static final String URL_GET_URL_SHOW_MY_PAGE = BASE_API_URL + "/api/user/1.0/mypage";

    /**
     * 規約同意状況の確認
     */
    public static final String URL_GET_AGREEMENT = BASE_API_URL + "/api/auth/1.0/client/agreement";

    /**
     * ログアウト
     */
    public static final String URL_LOGOUT = BASE_API_URL + "/api/auth/1.0/idconnect/token";

    /**
     * コンテンツタイプ
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * contents-Type
     */
    public static final String HEADER_KEY_CONTENTS_TYPE = "Content-Type";

    /**
     * value-Type(フォームデータ)
     */
    public static final String HEADER_VAL_CONTENTS_TYPE = "application/x-www-form-urlencoded";

    /**
     * Header that carries the stored client id on the member calls: shipping address, OT, logout,
     * withdraw, the terms, data-key and profile requests, and registerLinkage.
     */
    public static final String HEADER_KEY_CLIENT_ID = "x-auth-clientid";

    public static final String HEADER_KEY_AUTHORIZATION  = "Authorization";

    public static final String HEADER_KEY_CLIENT_TYPE  = "x-client-type";

    public static final String HEADER_KEY_DISPLAY  = "x-display-type";

    /**
     * registerLinkage sends the one-time token that was handed to login under this header, next to
     * the bearer token and the client id.
     */
    public static final String HEADER_KEY_SESSION = "x-auth-session";

    private final String PARAM_KEY_LOGIN_CLIENT_ID = "client_id";

    private final String PARAM_KEY_LOGIN_REDIRECT_URI = "redirect_uri";

    /**
     * Sent as redirect_uri both in the authorization URL built by makeLoginUrl and in the
     * authorization_code request in getToken. For an OAuth code exchange the two values must be
     * identical, so change both together or not at all.
     */
    public static final String PARAM_VALUE_LOGIN_BACK_URL = "https://www.shop.example/app/";

    /**
     * Fallback redirect and cancel target for the reset-password, member-info and point pages when
     * the caller gives none, and the fixed target for both URLs of the agreement page.
     */
    public static final String PARAM_VALUE_LOGIN_CANCEL_URL = "https://www.shop.example/app/cancel";

    private final String PARAM_KEY_LOGIN_FLOW_TYPE = "flow_type";

    private final String PARAM_KEY_LOGIN_NONCE = "nonce";

    private final String PARAM_KEY_LOGIN_CODE_CHARENGE = "code_challenge";

    private final String PARAM_KEY_LOGIN_CODE_CHARENGE_METHOD = "code_challenge_method";

    private final String PARAM_KEY_LOGIN_IS_TEXC = "is_texc";

    private final String PARAM_KEY_LOGIN_IS_MERGE = "is_merge";

    private final String PARAM_KEY_LOGIN_ONETIME_TOKEN = "onetime_token";

    private final String PARAM_KEY_LOGIN_STEP  = "step";

    private final String PARAM_KEY_SET_COOKIE_REDIRECT_URL = "redirect_uri";

    private final String PARAM_KEY_SET_COOKIE_CANCEL_URL = "cancel_url";

    public static final String PARAM_KEY_SET_COOKIE_OT = "onetime_token";

    public static final String PARAM_VALUE_SET_COOKIE_REDIRECT_URL = BASE_API_URL_GATE_AEON_COM + "/ns";

    private final String PARAM_KEY_GET_SHIPPING_INFO_ADDRESS_BOOK_SEQ = "address_book_seq";

    private final String PARAM_KEY_GET_SHIPPING_INFO_SORT_NO = "sort_no";

    private final String PARAM_KEY_GET_SHIPPING_INFO_LIMIT = "limit";

    private final String PARAM_KEY_GET_SHIPPING_INFO_OFFSET = "offset";

    private final String PARAM_KEY_GET_END_POINT_FLOW_TYPE = "flow_type";

    public static final String PARAM_KEY_LOGIN_DIRECT = "direct";

    public static final String PARAM_KEY_TERM_IS_MERGE = "is_merge";

    /**
     * フローtype(ログイン画面表示フローA)
     */
    public static final String PARAM_VALUE_LOGIN_LOGIN_FLOW_TYPE_A = "a";

    /**
     * フローtype(ログイン画面表示フローB)
     */
    public static final String PARAM_VALUE_LOGIN_LOGIN_FLOW_TYPE_B = "b";


    /**
     * Audience value in the token-exchange request of loginExec. It is the idconnect path under
     * BASE_API_URL, so it moves with the system property as well.
     */
    private final String PARAM_VALUE_AUDIENCE = BASE_API_URL + "/api/auth/1.0/idconnect";

    public static final String PARAM_KEY_GET_SHOW_AUTH_TYPE =  "auth_type";

    public static final String PARAM_KEY_GET_SHOW_CANCEL_BTN_TITLE = "cancel_button_title";

    public static final String PARAM_KEY_GET_SHOW_CANCEL_URL = "cancel_url";

    public static final String PARAM_KEY_GET_SHOW_REDIRECT_URL = "redirect_url";

    public static final String PARAM_KEY_GET_SHOW_REDIRECT_BTN_TITLE = "redirect_button_title";

    public static final String PARAM_KEY_GET_SHOW_CID = "cid";

    public static final String PARAM_KEY_GET_SHOW_SKIP_COMP = "skip_comp";

    public static final String PARAM_KEY_GET_SHOW_REFERENCE = "reference";

    /**
     * SharedPreferencesのファイル名
     */
    private String SHAREDPREFERENCENAME = "my_preferences";

    /**
     * アカウント管理を行う管理クラス
     */
    private AccountManager accountManager;

    public static final String INTENT_KEY_AGREEMENT= "intent_key_close_agreement";

    public static final String INTENT_VALUE_AGREEMENT_SP= "sp";

    public static final String INTENT_VALUE_AGREEMENT_DELETE= "delete";

    public static final String INTENT_RECEIVER_AGREEMENT= "agreement_receiver";

    /**
     * Extra name under which the URL to load is put on the Intent for LoginActivity,
     * ShowPageActivity and ShowAgreementPageActivity.
     */
    public static final String INTENT_KEY_WEB_VIEW_URL = "intent_key_webView_url";

    private static final int REQUEST_CODE_SET = 1;

    /**
     * Request codes given to startActivityForResult: 2 for the login screen, 3 for pages opened by
     * showPage and 4 for the agreement page. The host Activity's onActivityResult receives these
     * codes and can use them to tell the screens apart.
     */
    private static final int REQUEST_CODE_LOGIN = 2;

    private static final int REQUEST_CODE_SHOW_PAGE = 3;

    private static final int REQUEST_CODE_SHOW_AGREEMENT_PAGE = 4;

    /**
     * エンドポイント一覧保存キー
     */
    public static final String MAP_KEY_ISSUER = "endpoint_issuer";

    /**
     * SharedPreferences keys for the discovery result. initialize writes the issuer and the seven
     * endpoint strings. makeLoginUrl, loginExec, loginExecWithRefreshToken, getToken and
     * getUserInfo read back the authorization, token and userinfo endpoints, and logout deletes
     * all eight.
     */
    public static final String MAP_KEY_AUTHORIZATION_ENDPOINT = "endpoint_authorization_endpoint";

    public static final String MAP_KEY_AUTHORIZATION_WITH_REGISTRATION_ENDPOINT = "endpoint_authorization_with_registration_endpoint";

    public static final String MAP_KEY_AUTHORIZATION_WITH_CONFIGURATION_ENDPOINT = "endpoint_authorization_with_configuration_endpoint";

    public static final String MAP_KEY_TOKEN_ENDPOINT = "endpoint_token_endpoint";

    public static final String MAP_KEY_USERINFO_ENDPOINT = "endpoint_userinfo_endpoint";

    public static final String MAP_KEY_JWKS_URI = "endpoint_jwks_uri";

    public static final String MAP_KEY_END_SESSION_ENDPOINT = "endpoint_end_session_endpoint";

    public static final String MAP_KEY_RESPONSE_TYPES_SUPPORTED = "endpoint_response_types_supported";

    public static final String MAP_KEY_SUBJECT_TYPES_SUPPORTED = "endpoint_subject_types_supported";

    public static final String MAP_KEY_ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED = "endpoint_id_token_signing_alg_values_supported";

    public static final String MAP_KEY_SCOPES_SUPPORTED = "endpoint_scopes_supported";

    public static final String MAP_KEY_CLAIMS_SUPPORTED = "endpoint_claims_supported";

    public static final String MAP_KEY_TOKEN_ENDPOINT_AUTH_METHODS_SUPPORTED = "endpoint_token_endpoint_auth_methods_supported";

    public static final String MAP_KEY_CODE_CHALLENGE_METHODS_SUPPORTED = "endpoint_code_challenge_methods_supported";

    /**
     * Keys for login state in the same file. The client id and secret come from initialize, the
     * code verifier from makeLoginUrl, and the access token, refresh token and device secret from
     * token responses.
     */
    public static final String MAP_KEY_CLIENT_ID = "ClientIDKey";

    public static final String MAP_KEY_CLIENT_SECRET = "ClientSecretKey";

    public static final String MAP_KEY_CODE_VERIFIER = "codeVerifier";

    public static final String MAP_KEY_ACCESS_TOKEN = "accessTokenKey";

    public static final String MAP_KEY_REFRESH_TOKEN = "refreshTokenKey";

    public static final String MAP_KEY_DEVICE_SECRET = "DeviceSecret";


    /**
     * Written whenever a token response from token exchange, refresh or code exchange carries an
     * id token, and read by getOT for the page and agreement flows. MAP_KEY_ID_TOKEN below is
     * written only by getToken and by initialize's copy from AccountManager. It is the one that
     * loginExec presents for token exchange.
     */
    public static final String MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE = "IdTokenForShowPage";

    public static final String MAP_KEY_ID_TOKEN = "IdToken";

    /**
     * Static, so it outlives the instance that set it and is shared by all of them; only
     * initialize assigns it. sharedPreferencesInit, the AccountManager helpers, login, openUrl and
     * the show methods all need it to be non-null.
     */
    private static Activity activity;

    /**
     * The device secret and id token are kept as user data on a single AccountManager account of
     * ACCOUNT_TYPE. The read and remove helpers act on the first account of that type that is
     * returned, whatever its name is.
     */
    public static final String ACCOUNT_NAME = "account1";

    public static final String ACCOUNT_TYPE = "com.pelvofen.loginrequest.accountType";

    public static final String ACCOUNT_MANAGER_KEY_DEVICE_SECRET = "deviceSecret";

    public static final String ACCOUNT_MANAGER_KEY_ID_TOKEN = "idToken";

    public static final String ERR_CODE_99999 = "99999";

    /**
     * Messages used in LoginRequestException. 00001 means initialize has left something missing:
     * the client id, the endpoint or the Activity. 00003 means no access token is stored, so no
     * login has succeeded yet.
     */
    public static final String ERR_MES_00001 = "初期化API（initialize）が実行されていません。先に実行してください";

    public static final String ERR_MES_00002 = "初期化API（setTokenExchangeInfo）が実行されていません。ログイン情報共有する場合は実行してください";

    public static final String ERR_MES_00003 = "ログインAPI（login）が実行されていません。先に実行してください。";

    public static final String ERR_MES_00004 = "アクセストークンがありません";

    public static final String ERR_MES_00005 = "値がありません";

    public static final String ERR_MES_00006 = "codeが00000（正常）ではありません";

    /**
     * Callback of the login in progress, set by the browser-login loginExec and by
     * showAgreementPage. getToken and deleteToken take no callback parameter and report through
     * this field, so one of those two setters must have run before they are called.
     */
    public static AsyncFunctionCallback_login_api callback_login_api;


    /**
     * Hosts of the gate and base API URLs, filled in by initialize from the two fixed URL
     * constants.
     */
    public static String domain_gate;

    public static String domain_base_api;

    private SharedPreferences sharedPreferences;

    private BroadcastReceiver receiver;


    /**
     * Does no setup. initialize must be called before the other methods because it sets the
     * Activity, the preferences object and the AccountManager.
     */
    public LoginRequestService() {

    }

    /**
     * 初期化
     * @param client_id クライアントID
     * @param client_secret クライアントシークレット
     * @param flow_type フロータイプ
     */
    public void initialize(String client_id,String client_secret,Activity context,String flow_type,AsyncFunctionCallback_initialize callback_initialize){
        // This assigns a static field through this, so the Activity becomes shared by every
        // instance. It is the context for all later preference, AccountManager and startActivity
        // calls.
        this.activity = context;
        sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCENAME, Context.MODE_PRIVATE);
        accountManager = AccountManager.get(context);
        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put(HEADER_KEY_CONTENTS_TYPE,HEADER_VAL_CONTENTS_TYPE);

        // flow_type goes into the discovery request only when it is non-empty; null and "" both
        // leave the parameter out.
        Map<String, String> params_ = new HashMap<String, String>();
        if(flow_type != null && !flow_type.isEmpty()){
            params_.put(PARAM_KEY_GET_END_POINT_FLOW_TYPE,flow_type);
        }

        // Runs when the discovery request finishes. The result counts as usable only when there is
        // no exception and authorization_endpoint is non-empty, because makeLoginUrl cannot build
        // a URL without it. In any other case the response code, message and exception are passed
        // on to callback_initialize unchanged.
        AsyncFunctionCallback_get_endpoint callback = new AsyncFunctionCallback_get_endpoint()
        {
            @Override
            public void onAsyncFunctionFinished(
                    String responseIssuer,
                    String responseAuthorization_endpoint,
                    String responseAuthorization_with_registration_endpoint,
                    String responseAuthorization_with_configuration_endpoint,
                    String responseToken_endpoint,
                    String responseUserinfo_endpoint,
                    String responseJwks_uri,
                    String responseEnd_session_endpoint,
                    String[] responseResponse_types_supported,
                    String[] responseSubject_types_supported,
                    String[] responseId_token_signing_alg_values_supported,
                    String[] responseScopes_supported,
                    String[] responseClaims_supported,
                    String[] responseToken_endpoint_auth_methods_supported,
                    String[] code_challenge_methods_supported,
                    String responseCode,
                    String responseMessage,
                    LoginRequestException ex)
            {
                Log.d(TAG, "onAsyncFunctionFinished called!!");
                if(ex == null && responseAuthorization_endpoint != null && !"".equals(responseAuthorization_endpoint)){
                    Log.d(TAG, "issuer: " + responseIssuer);
                    Log.d(TAG, "authorization_endpoint: " + responseAuthorization_endpoint);
                    Log.d(TAG, "authorization_with_registration_endpoint: " + responseAuthorization_with_registration_endpoint);
                    Log.d(TAG, "authorization_with_configuration_endpoint: " + responseAuthorization_with_configuration_endpoint);
                    Log.d(TAG, "token_endpoint: " + responseToken_endpoint);
                    Log.d(TAG, "userinfo_endpoint: " + responseUserinfo_endpoint);
                    Log.d(TAG, "jwks_uri: " + responseJwks_uri);
                    Log.d(TAG, "end_session_endpoint: " + responseEnd_session_endpoint);
                    Log.d(TAG, "response_types_supported: " + responseResponse_types_supported);
                    Log.d(TAG, "subject_types_supported: " + responseSubject_types_supported);
                    Log.d(TAG, "id_token_signing_alg_values_supported: " + responseId_token_signing_alg_values_supported);
                    Log.d(TAG, "scopes_supported: " + responseScopes_supported);
                    Log.d(TAG, "claims_supported: " + responseClaims_supported);
                    Log.d(TAG, "token_endpoint_auth_methods_supported: " + responseToken_endpoint_auth_methods_supported);
                    Log.d(TAG, "code_challenge_methods_supported: " + code_challenge_methods_supported);

                    //エンドポイントの永続化
                    boolean flgSaveISS = saveDataToSharedPreferences(MAP_KEY_ISSUER,responseIssuer);
                    // Each endpoint is written under its own MAP_KEY_* key. A null value handed to
                    // putString removes that key, so a field missing from the discovery response
                    // also deletes any copy stored earlier. Only the string endpoints are kept;
                    // the *_supported arrays are only logged.
                    boolean flgSaveAZT = saveDataToSharedPreferences(MAP_KEY_AUTHORIZATION_ENDPOINT,responseAuthorization_endpoint);
                    boolean flgSaveAWRE = saveDataToSharedPreferences(MAP_KEY_AUTHORIZATION_WITH_REGISTRATION_ENDPOINT,responseAuthorization_with_registration_endpoint);
                    boolean flgSaveAWCE = saveDataToSharedPreferences(MAP_KEY_AUTHORIZATION_WITH_CONFIGURATION_ENDPOINT,responseAuthorization_with_configuration_endpoint);
                    boolean flgSaveTOK = saveDataToSharedPreferences(MAP_KEY_TOKEN_ENDPOINT,responseToken_endpoint);
                    boolean flgSaveUSE = saveDataToSharedPreferences(MAP_KEY_USERINFO_ENDPOINT,responseUserinfo_endpoint);
                    boolean flgSaveJWK = saveDataToSharedPreferences(MAP_KEY_JWKS_URI,responseJwks_uri);
                    boolean flgSaveEST = saveDataToSharedPreferences(MAP_KEY_END_SESSION_ENDPOINT,responseEnd_session_endpoint);

                    // The single & reads every flag. If all eight saves succeeded, the callback
                    // gets the server code and message with no exception; if any failed, it gets
                    // INITIALIZE error type 00. A save fails only when no Activity is available.
                    if(!(flgSaveISS &
                            flgSaveAZT &
                            flgSaveAWRE &
                            flgSaveAWCE &
                            flgSaveTOK &
                            flgSaveUSE &
                            flgSaveJWK &
                            flgSaveEST)
                    ){
                        // CustomErrorCode.INITIALIZE is one shared object, so setErrorType changes
                        // what every holder of it sees until the next set. getErrorCode is read
                        // straight after setting it so that this call's type is captured.
                        CustomErrorCode errorCode = CustomErrorCode.INITIALIZE;
                        errorCode.setErrorType("00");
                        callback_initialize.onAsyncFunctionFinished(
                                responseCode ,
                                responseMessage,
                                new LoginRequestException(
                                        errorCode.getErrorCode(),
                                        "永続化処理中に失敗"
                                ));
                    }else {
                        callback_initialize.onAsyncFunctionFinished(
                                responseCode,
                                responseMessage,
                                null
                        );
                    }

                }else{
                    Log.d(TAG, "エラー発生またはログインエンドポイント取得できず");
                    if(ex != null){
                        ex.printStackTrace();
                    }
                    callback_initialize.onAsyncFunctionFinished(
                            responseCode ,
                            responseMessage,
                            ex
                    );
                }
            }
        };

        // 非同期通信を実行
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(callback,headerParams,params_);
        // The getHost and persistence steps below do not wait for this request, and they report to
        // callback_initialize on their own. The discovery result reaches the same callback
        // separately, so a caller can be called back two or three times for one initialize call.
        asyncHttpRequest.execute(uriBuilder);

        try {
            domain_gate = new URL(BASE_API_URL_GATE_AEON_COM).getHost();
            domain_base_api = new URL(BASE_API_URL).getHost();
        } catch (Exception exception) {
            exception.printStackTrace();
            CustomErrorCode errorCode = CustomErrorCode.INITIALIZE;
            errorCode.setErrorType("99");

            callback_initialize.onAsyncFunctionFinished(
                    null ,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "固定URLのgetHostに失敗")
            );
        }

        //共通データの永続化
        if (!saveDataWhenInit(client_id,client_secret)) {
            // Type 01 marks a local failure to store the client credentials or the AccountManager
            // copies. Type 00 is the discovery callback's code for the same kind of failure on the
            // endpoints.
            CustomErrorCode errorCode = CustomErrorCode.INITIALIZE;
            errorCode.setErrorType("01");

            callback_initialize.onAsyncFunctionFinished(
                    null ,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "永続化処理中に失敗")
            );
        }else {
            // Reached when the credentials and any AccountManager values were stored. Code and
            // message are null because this result does not come from the server.
            callback_initialize.onAsyncFunctionFinished(
                    null ,
                    null,
                    null
            );
        }
    }

    /**
     * initialize時の永続化情報保存
     * @param client_id クライアントID
     * @param client_secret クライアントシークレット
     * @return 処理結果 true:正常 false：エラー
     */
    private boolean saveDataWhenInit(String client_id,String client_secret){

        // Starts true and is ANDed with each save, so one failed write makes the result false
        // while the later writes are still attempted. The device secret and id token are copied
        // from AccountManager so that a token-exchange login works even after the preferences were
        // cleared, as long as the account data survived. A null from AccountManager leaves the
        // preference value as it was.
        boolean isNormal = true;

        //クライアントID保持
        isNormal &= saveDataToSharedPreferences(MAP_KEY_CLIENT_ID,client_id);

        //シークレット保持
        isNormal &= saveDataToSharedPreferences(MAP_KEY_CLIENT_SECRET,client_secret);

        //DeviceSecret格納(AccountManagerに値がある場合のみ)
        String deviceSecret = this.getDataFromAccountManager(ACCOUNT_MANAGER_KEY_DEVICE_SECRET);
        //IdToken格納(AccountManagerに値がある場合のみ)
        String idToken = this.getDataFromAccountManager(ACCOUNT_MANAGER_KEY_ID_TOKEN);
        if(deviceSecret != null){
            isNormal &= saveDataToSharedPreferences(MAP_KEY_DEVICE_SECRET,deviceSecret);
            Log.v(TAG,"saveDataWhenInit > " + ACCOUNT_MANAGER_KEY_DEVICE_SECRET + " : ***");
        }else {
            Log.v(TAG,"アカウントマネージャーに値がなかったためsharedPreferenceを更新しません key : " + MAP_KEY_DEVICE_SECRET);
        }
        if(idToken != null){
            isNormal &= saveDataToSharedPreferences(MAP_KEY_ID_TOKEN,idToken);
            Log.v(TAG,"saveDataWhenInit > " + ACCOUNT_MANAGER_KEY_ID_TOKEN + " : ***");
        }else {
            Log.v(TAG,"アカウントマネージャーに値がなかったためsharedPreferenceを更新しません key : " + MAP_KEY_ID_TOKEN);
        }
        return isNormal;
    }

    /**
     * ログイン
     * @param onetime_token ワンタイムトークン
     **/
    public void login(
            boolean registerFlg,
            String flowType,
            String onetime_token,
            AsyncFunctionCallback_login_api callback) {


        // Needs the Activity that initialize stores. Without it the callback gets LOGIN type 00
        // and none of the three login paths runs.
        if(this.activity == null){
            CustomErrorCode errorCode = CustomErrorCode.LOGIN;
            //エラー種別
            errorCode.setErrorType("00");
            callback.onAsyncFunctionFinished(false,null,null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
        }else {

            // Tries token exchange first, and its callback sorts the outcome three ways. isNormal
            // true with no exception is success. isNormal true with an exception is a failure
            // reported as it is. isNormal false, with or without an exception, moves on to the
            // refresh token, so setup errors and network errors in this step fall through as well.
            this.loginExec(onetime_token,flowType,new AsyncFunctionCallback_login_api(){
                @Override
                public void onAsyncFunctionFinished(boolean isNormal, String responseCode ,String responseMessage,LoginRequestException ex) {
                    if(isNormal){
                        if(ex == null){
                            Log.d(TAG, "ログイン分岐 1-1：tokenExchange認証に成功");
                            callback.onAsyncFunctionFinished(true,responseCode,responseMessage,null);
                        }else {
                            callback.onAsyncFunctionFinished(false,responseCode,responseMessage,ex);
                        }
                    }else {
                        Log.d(TAG, "ログイン分岐 1-2：tokenExchange認証に失敗（refreshToken認証を実施します）");
                        //リフレッシュトークン認証実施
                        loginExecWithRefreshToken(onetime_token,flowType,new AsyncFunctionCallback_login_api() {
                            @Override
                            public void onAsyncFunctionFinished(boolean isNormal, String responseCode, String responseMessage, LoginRequestException ex) {
                                if(isNormal){
                                    if(ex == null){
                                        Log.d(TAG, "ログイン分岐 2-1：refreshToken認証に成功");
                                        callback.onAsyncFunctionFinished(true,responseCode,responseMessage,null);
                                    }else {
                                        callback.onAsyncFunctionFinished(false,responseCode,responseMessage,ex);
                                    }
                                }else {
                                    Log.d(TAG, "ログイン分岐 2-2：refreshToken認証に失敗（ログイン画面認証を実施します）");
                                    // This overload stores callback in callback_login_api and
                                    // opens LoginActivity. It answers directly only when it fails
                                    // before the screen opens; otherwise the answer comes later
                                    // from getToken.
                                    loginExec(
                                            registerFlg,
                                            onetime_token ,
                                            activity,
                                            flowType,
                                            callback
                                    );
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * ログイン処理(token exchange認証)
     * @param onetime_token ワンタイムトークン
     * @param callback ログインコールバック
     */
    public void loginExec(
            String onetime_token,
            String flowType,
            final AsyncFunctionCallback_login_api callback
    ) {
        //永続化情報読み込み
        String deviceSecret = this.getDataFromSharedPreferences(MAP_KEY_DEVICE_SECRET);
        String idToken = this.getDataFromSharedPreferences(MAP_KEY_ID_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);
        String clientSecret = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_SECRET);

        // Missing client credentials or a missing Activity is a setup error (LOGIN_TOKENEXCHANGE
        // 00). A missing device secret or id token is not an error: the callback gets false and no
        // exception, which login reads as the signal to try the refresh token without a failure to
        // report.
        if(clientId == null || clientSecret == null || this.activity == null){
            CustomErrorCode errorCode = CustomErrorCode.LOGIN_TOKENEXCHANGE;
            //エラー種別
            errorCode.setErrorType("00");
            callback.onAsyncFunctionFinished(false,null,null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            Log.d(TAG,"loginExec(tokenExchange認証) > エラー１");
        }else if(deviceSecret == null || idToken == null){
            callback.onAsyncFunctionFinished(false,null,null,null);
            Log.d(TAG,"loginExec(tokenExchange認証) > エラー２");
        }else {

            Log.d(TAG,"loginExec(tokenExchange認証) > 確認１");
            Log.d(TAG,"device_secret:***");
            Log.d(TAG,"id_token:***");

            Uri.Builder uriBuilder = new Uri.Builder();
            Map<String, String> headers = new HashMap<>();
            headers.put(HEADER_KEY_CONTENTS_TYPE, HEADER_VAL_CONTENTS_TYPE);

            // リクエストボディにセット
            PostParam_getToken postParam = new PostParam_getToken(
                    "urn:ietf:params:oauth:grant-type:token-exchange",
                    clientId,
                    clientSecret,
                    PARAM_VALUE_AUDIENCE,
                    idToken,
                    "urn:ietf:params:oauth:token-type:id_token",
                    deviceSecret,
                    "urn:x-oath:params:oauth:token-type:device-secret"
            );
            // The form holds the token-exchange grant URN, the client id and secret,
            // PARAM_VALUE_AUDIENCE, the id token with its token-type URN and the device secret
            // with its own URN. PostParam_getToken turns these into form fields.
            FormBody postParams = postParam.toFormBody();


            // FuncType.TOKEN_EXCHANGE is a shared constant, so setUrl replaces any URL an earlier
            // call left on it. The token endpoint comes from the discovery result that initialize
            // stored.
            FuncType type = FuncType.TOKEN_EXCHANGE;
            String url = this.getDataFromSharedPreferences(MAP_KEY_TOKEN_ENDPOINT);
            type.setUrl(url);

            // 非同期通信を実行
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(new AsyncFunctionCallback_getToken() {
                @Override
                public void onAsyncFunctionFinished(
                        String accessToken ,
                        String refresh_token ,
                        String device_secret,
                        String id_token,
                        String responseCode ,
                        String responseMessage,
                        LoginRequestException exception
                ) {
                    Log.v(TAG, "onAsyncFunctionFinished accessToken: " + (accessToken != null ? "***" : null));
                    //接続が正常終了した場合
                    if(exception == null && accessToken != null && !"".equals(accessToken))
                    {
                        Log.d(TAG,"loginExec(tokenExchange認証) > 正常終了");
                        Log.d(TAG, "accessToken: ***");
                        Log.d(TAG, "refresh_token:" + (refresh_token != null ? "***" : null));
                        Log.d(TAG, "device_secret:" + (device_secret != null ? "***" : null));
                        Log.d(TAG, "id_token:" + (id_token != null ? "***" : null));
                        Log.d(TAG, "responseCode:" + responseCode);
                        Log.d(TAG, "message:" + responseMessage);

                        // The result of the access-token save is not checked. Success needs the
                        // refresh-token save and, when the response has an id token, the save
                        // under MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE. The device secret in the response
                        // is logged only as present or absent and is not stored, so the next
                        // exchange sends the same secret again.
                        saveDataToSharedPreferences(MAP_KEY_ACCESS_TOKEN,accessToken);
                        // A null refresh_token still counts as saved, because the save fails only
                        // when there is no Activity; putString with null simply removes the stored
                        // refresh token.
                        boolean flgSaveRefreshToken = saveDataToSharedPreferences(MAP_KEY_REFRESH_TOKEN,refresh_token);


                        boolean isSaveNomal = false;
                        if(id_token !=null){
                            boolean flgSaveIDToken =  saveDataToSharedPreferences(MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE,id_token);
                            isSaveNomal = (
                                    flgSaveRefreshToken &
                                            flgSaveIDToken);
                        }else {
                            isSaveNomal = (
                                    flgSaveRefreshToken
                            );
                        }
                        if(!isSaveNomal){
                            CustomErrorCode errorCode = CustomErrorCode.LOGIN_TOKENEXCHANGE;
                            //エラー種別
                            errorCode.setErrorType("01");
                            callback.onAsyncFunctionFinished(
                                    false,responseCode ,responseMessage,
                                    new LoginRequestException(
                                            errorCode.getErrorCode(),
                                            "永続化に失敗"));
                        }else {
                            // On success no callback is made here. The terms check takes over, and
                            // the caller's final answer comes from that chain: agreement page,
                            // required data keys and then linkage.
                            checkAgreement(
                                    onetime_token,
                                    flowType,
                                    callback
                            );

                        }
                    }else{
                        // A transport error or an empty access token ends here with isNormal
                        // false, so login goes on to the refresh token.
                        Log.d(TAG,"loginExec > エラー発生またはアクセストークンなし：" + (exception != null ? exception.getMessage() : null));
                        if(exception != null){
                            exception.printStackTrace();
                        }
                        callback.onAsyncFunctionFinished(
                                false,responseCode ,responseMessage,exception);

                    }
                }
            }, headers, postParams ,type);
            asyncHttpRequest.execute(uriBuilder);
        }
    }


    /**
     * Second login path: it trades the stored refresh token for a new access token. It does not
     * check the Activity itself; without one, every preference read returns null, which leads to
     * LOGIN_REFRESHTOKEN type 00.
     */
    public void loginExecWithRefreshToken(
            String onetime_token,
            String flowType,
            final AsyncFunctionCallback_login_api callback
    ) {
        Log.d(TAG,"loginExecWithRefreshToken > 確認１");
        Uri.Builder uriBuilder = new Uri.Builder();

        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);
        String clientSecret = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_SECRET);
        String refreshToken = this.getDataFromSharedPreferences(MAP_KEY_REFRESH_TOKEN);

        Log.v(TAG,"clientId" + ":[" + clientId + "],clientSecret:[" + (clientSecret != null ? "***" : null) + "]");
        Log.d(TAG,"refreshToken:" + (refreshToken != null ? "***" : null));

        //ビジネスエラー
        if(clientId == null || clientSecret == null){
            //初期化APIが未実行
            Log.d(TAG,"初期化API（initialize）が実行されていません。先に実行してください。");
            CustomErrorCode errorCode = CustomErrorCode.LOGIN_REFRESHTOKEN;
            //エラー種別
            errorCode.setErrorType("00");
            callback.onAsyncFunctionFinished(false, null, null,
                    new LoginRequestException(errorCode.getErrorCode(), ERR_MES_00001));

        }else if(refreshToken == null){
            // No stored refresh token gives type 02 with isNormal false, which login takes as the
            // signal to open the browser login.
            CustomErrorCode errorCode = CustomErrorCode.LOGIN_REFRESHTOKEN;

            //エラー種別
            errorCode.setErrorType("02");
            callback.onAsyncFunctionFinished(
                    false,
                    null ,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00004));
            Log.d(TAG,"loginExecWithRefreshToken > エラー１（リフレッシュトークンなし）");
        }else {
            Map<String, String> headers = new HashMap<>();
            headers.put(HEADER_KEY_CONTENTS_TYPE, HEADER_VAL_CONTENTS_TYPE);
            // リクエストボディにセット
            PostParam_getToken postParam = new PostParam_getToken(
                    "refresh_token",
                    clientId,
                    clientSecret,
                    refreshToken
            );
            // The four-argument PostParam_getToken is the refresh_token grant: grant type, client
            // id, client secret and the stored refresh token.
            FormBody postParams = postParam.toFormBody();

            FuncType type = FuncType.REFRESH_TOKEN;
            String url = this.getDataFromSharedPreferences(MAP_KEY_TOKEN_ENDPOINT);
            type.setUrl(url);

            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(new AsyncFunctionCallback_getToken() {
                @Override
                public void onAsyncFunctionFinished(
                        String accessToken ,
                        String refresh_token ,
                        String device_secret,
                        String id_token,
                        String responseCode ,
                        String responseMessage,
                        LoginRequestException exception
                ) {
                    Log.v(TAG, "onAsyncFunctionFinished accessToken: " + (accessToken != null ? "***" : null));
                    //接続が正常終了した場合
                    if(exception == null && accessToken != null && !"".equals(accessToken))
                    {
                        Log.d(TAG,"loginExecWithRefreshToken > 正常終了");
                        Log.d(TAG, "accessToken: ***");
                        Log.d(TAG, "refresh_token:" + (refresh_token != null ? "***" : null));
                        Log.d(TAG, "device_secret:" + (device_secret != null ? "***" : null));
                        Log.d(TAG, "id_token:" + (id_token != null ? "***" : null));
                        Log.d(TAG, "responseCode:" + responseCode);
                        Log.d(TAG, "message:" + responseMessage);

                        // A refresh response does not replace the stored refresh token or the
                        // device secret. Only the access token and, if one is present, the page id
                        // token are written, and both saves must succeed before the terms check
                        // runs.
                        boolean flgSaveAccessToken = saveDataToSharedPreferences(MAP_KEY_ACCESS_TOKEN,accessToken);
                        boolean isSaveNomal = false;
                        if(id_token !=null){
                            boolean flgSaveIDToken =  saveDataToSharedPreferences(MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE,id_token);
                            isSaveNomal = (
                                    flgSaveAccessToken &
                                            flgSaveIDToken);
                        }else {
                            isSaveNomal = (
                                    flgSaveAccessToken
                            );
                        }

                        if(!isSaveNomal){
                            Log.v(TAG, "永続化に失敗");
                            CustomErrorCode errorCode = CustomErrorCode.LOGIN_REFRESHTOKEN;

                            //エラー種別
                            errorCode.setErrorType("01");
                            callback.onAsyncFunctionFinished(
                                    false,responseCode ,responseMessage,
                                    new LoginRequestException(
                                            errorCode.getErrorCode(),
                                            "永続化に失敗"));
                        }else {
                            // Same continuation as the token-exchange path, so both silent paths
                            // go through the terms and required-data checks before success is
                            // reported.
                            checkAgreement(
                                    onetime_token,
                                    flowType,
                                    callback
                            );
                        }
                    }else{
                        Log.d(TAG,"loginExec > エラー発生またはアクセストークンなし：" + (exception != null ? exception.getMessage() : null));
                        if(exception != null){
                            exception.printStackTrace();
                        }
                        callback.onAsyncFunctionFinished(
                                false,responseCode ,responseMessage,exception);
                    }
                }
            }, headers, postParams ,type);
            asyncHttpRequest.execute(uriBuilder);
        }
    }

    /**
     * @param registerFlg 登録フラグ
     * @param onetime_token ワンタイムトークン
     **/
    public void loginExec(
            boolean registerFlg,
            String onetime_token,
            Activity activity,
            String loginFlowType,
            AsyncFunctionCallback_login_api callback
    ) {

        // Stored before any check because getToken has no callback parameter and reports the
        // browser-login result through this static field. A later call of this method or of
        // showAgreementPage replaces it.
        this.callback_login_api = callback;

        String authorization_endpoint = this.getDataFromSharedPreferences(MAP_KEY_AUTHORIZATION_ENDPOINT);
        // The stored authorization endpoint stands as proof that the discovery call in initialize
        // succeeded. Without it the callback gets LOGIN type 00 and no screen opens.
        if (authorization_endpoint == null) {
            Log.d(TAG,"初期化API（initialize）が実行されていません。先に実行してください。");
            CustomErrorCode errorCode = CustomErrorCode.LOGIN;
            //エラー種別
            errorCode.setErrorType("00");
            callback.onAsyncFunctionFinished(false, null, null,
                    new LoginRequestException(errorCode.getErrorCode(), ERR_MES_00001));
        } else {

            String loginUrlString = null;
            try {
                // makeLoginUrl throws LoginRequestException when the client id is missing, when
                // the verifier cannot be saved or when no SHA-256 provider exists. The exception
                // goes to the callback and the login screen is not opened.
                loginUrlString = makeLoginUrl(registerFlg, onetime_token, loginFlowType, authorization_endpoint);
            } catch (LoginRequestException e) {
                callback.onAsyncFunctionFinished(false, null, null, e);
                return;
            }
            Log.v(TAG, "url(作り直し) : " + loginUrlString);

            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(INTENT_KEY_WEB_VIEW_URL, loginUrlString);

            // The activity parameter launches LoginActivity, with request code 2 and the URL under
            // INTENT_KEY_WEB_VIEW_URL; login passes the static Activity here.
            activity.startActivityForResult(intent,REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Builds the authorization URL from the stored endpoint. It always sends client_id,
     * redirect_uri and is_texc=1. It adds flow_type when non-empty, is_merge=1 and onetime_token
     * when a token is given, and step=1 when register_flg is true, then a fresh nonce and an S256
     * PKCE challenge. The verifier is saved before the URL is returned, and each call replaces it;
     * getToken sends the last one saved with whatever code it receives.
     */
    public String makeLoginUrl(boolean register_flg,
                               String onetime_token,
                               String flow_type,
                               String authorization_endpoint
                               ) throws LoginRequestException {

        // One LOGIN error object serves every throw in this method, each with its own type: 00 for
        // no client id, 01 when the verifier is not saved, 99 when SHA-256 is missing.
        CustomErrorCode errorCode = CustomErrorCode.LOGIN;

        Map<String, String> params = new HashMap<String, String>();

        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        if (clientId == null) {
            errorCode.setErrorType("00");

            throw new
                    LoginRequestException(
                    errorCode.getErrorCode(),
                    ERR_MES_00001);
        }

        // リクエストパラメータにセット
        params.put(PARAM_KEY_LOGIN_CLIENT_ID,clientId);
        params.put(PARAM_KEY_LOGIN_REDIRECT_URI,PARAM_VALUE_LOGIN_BACK_URL);
        if(flow_type != null && !flow_type.isEmpty()){
            params.put(PARAM_KEY_LOGIN_FLOW_TYPE,flow_type);
        }
        params.put(PARAM_KEY_LOGIN_IS_TEXC,"1");
        if(onetime_token != null && !onetime_token.isEmpty()){
            Log.d(TAG,"is_margeとonetime_token追加");
            params.put(PARAM_KEY_LOGIN_IS_MERGE,"1");
            params.put(PARAM_KEY_LOGIN_ONETIME_TOKEN,onetime_token);
        }
        if(register_flg){
            Log.d(TAG,PARAM_KEY_LOGIN_STEP + "追加");
            params.put(PARAM_KEY_LOGIN_STEP,"1");
        }

        int apiLevel = Build.VERSION.SDK_INT;
        // The nonce and the verifier are two separate values from SecurityRandomValueGenerator.
        // Only the verifier is stored; the nonce appears only in the URL and the debug log.
        String nonce = SecurityRandomValueGenerator.generate();
        Log.d(TAG,"APIバージョン:[" + apiLevel + "],nonce:[" + nonce + "]");
        params.put(PARAM_KEY_LOGIN_NONCE,nonce);
        //code_challenge と codeVerifier
        String codeVerifier = SecurityRandomValueGenerator.generate();
        boolean expectCodeVerifierSaved = saveDataToSharedPreferences(MAP_KEY_CODE_VERIFIER,codeVerifier);
        if(!expectCodeVerifierSaved){
            errorCode.setErrorType("01");
            throw new LoginRequestException(
                    errorCode.getErrorCode(),
                    "永続化に失敗"
            );
        }
        String codeChallenge = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The challenge is the SHA-256 digest of the verifier's ASCII bytes, Base64url-encoded
            // without padding. The 32 digest bytes always give 43 characters: 30 bytes form 10
            // full groups of 40 characters, and the last 2 bytes add 3 more.
            byte[] codeChallengeBytes = md.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            //取得したハッシュを"URL and filename safe"なBase64でエンコードする。
            //OSバージョンでencode処理の分岐
            String codeChallengeBytesEncoded = "";
            // java.util.Base64 is available from API 26 (O). Older devices use android.util.Base64
            // with URL_SAFE, NO_PADDING and NO_WRAP, which produce the same string; NO_WRAP is
            // needed because the Android encoder otherwise adds a line break.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                codeChallengeBytesEncoded = Base64.getUrlEncoder().withoutPadding().encodeToString(codeChallengeBytes);
            }else {
                codeChallengeBytesEncoded = android.util.Base64.encodeToString(codeChallengeBytes,android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
            }
            codeChallenge = codeChallengeBytesEncoded;
        } catch (NoSuchAlgorithmException e) {
            errorCode.setErrorType("99");
            LoginRequestException throwException = new LoginRequestException(
                    errorCode.getErrorCode(),
                    e.getMessage()
            );
            // Keeps the NoSuchAlgorithmException as the cause, so the stack trace survives even
            // though only its message is copied into the new exception.
            throwException.initCause(e);
            throw throwException;
        }
        params.put(PARAM_KEY_LOGIN_CODE_CHARENGE,codeChallenge);
        params.put(PARAM_KEY_LOGIN_CODE_CHARENGE_METHOD,"S256");



        String url = authorization_endpoint;// 認可エンドポイント


        Log.d(TAG,"url(makeLoginUrl) : " + url);
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL, so
        // the stored endpoint has to be one. addQueryParameter percent-encodes each value, and
        // HashMap iteration leaves the order of the parameters unspecified.
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            httpBuider.addQueryParameter(key, value);
        }
        return httpBuider.toString();
    }

    /**
     * SetCookie URLを作成
     * @param onetime_token ワンタイムトークン
     * @return SetCookie URL（リダイレクトURIがない場合はnull）
     */
    public String makeSetCookieUrl(
            FuncType type,
            String onetime_token
    ){

        Log.d(TAG, "makeSetCookieUrl開始");


        Map<String, String> params_ = new HashMap<String, String>();
        // The page target comes from the FuncType. Without one the method returns null, which
        // showPage and showAgreementPage report as a failure to build the URL.
        String redirect_uri = type.getRedirect_uri();
        if(redirect_uri == null || redirect_uri.isEmpty()){
            return null;
        }

        params_.put(
                PARAM_KEY_SET_COOKIE_REDIRECT_URL,
                redirect_uri);

        params_.put(PARAM_KEY_SET_COOKIE_OT, onetime_token);
        String url = URL_SET_COOKIE;
        Log.d(TAG,"url : " + url);
        HttpUrl.Builder httpBuider = HttpUrl.parse(url).newBuilder();
        for (String key : params_.keySet()) {
            String value = params_.get(key);
            // Under the redirect and cancel keys, ':', '/' and '?' are replaced by hand before the
            // value goes through addEncodedQueryParameter, which keeps existing percent escapes as
            // they are. For example a:/b?c becomes a%3A%2Fb%3Fc. The one-time token is passed
            // through without this replacement.
            if(key.equals(PARAM_KEY_SET_COOKIE_REDIRECT_URL) || key.equals(PARAM_KEY_SET_COOKIE_CANCEL_URL)){
                value = value
                        .replace(":","%3A")
                        .replace("/","%2F")
                        .replace("?","%3F");
            }
            httpBuider.addEncodedQueryParameter(key, value);
        }
        Log.d(TAG,"url確認 set cookie url : " + httpBuider.toString());
        return httpBuider.toString();
    }


    /**
     * 認可サーバからの認可コード取得、トークンへの交換
     * @param authentication_code 認可コード
     */
    public void getToken(
            String authentication_code
    ) {
        Log.d(TAG,"get token called !! authentication_code : " + (authentication_code != null ? "(取得済み)" : null));
        Uri.Builder uriBuilder = new Uri.Builder();

        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);
        String clientSecret = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_SECRET);

        Log.v(TAG,"clientId" + ":[" + clientId + "],clientSecret:[" + (clientSecret != null ? "***" : null) + "]");
        // Without stored client credentials this only logs and returns; callback_login_api is not
        // called on this branch.
        if (clientId == null || clientSecret == null) {
            //初期化APIが未実行
            Log.d(TAG,"初期化API（initialize）が実行されていません。先に実行してください。");

        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put(HEADER_KEY_CONTENTS_TYPE, HEADER_VAL_CONTENTS_TYPE);
            // リクエストボディにセット
            PostParam_getToken postParam = new PostParam_getToken(
                    "authorization_code",
                    clientId,
                    clientSecret,
                    PARAM_VALUE_LOGIN_BACK_URL,
                    authentication_code
            );
            // Attaches the verifier that makeLoginUrl saved. The redirect_uri here is
            // PARAM_VALUE_LOGIN_BACK_URL, the same value the authorization URL carried.
            postParam.setCode_verifier(this.getDataFromSharedPreferences(MAP_KEY_CODE_VERIFIER));
            FormBody postParams = postParam.toFormBody();

            FuncType type = FuncType.GET_TOKEN;
            String url = this.getDataFromSharedPreferences(MAP_KEY_TOKEN_ENDPOINT);
            type.setUrl(url);

            // 非同期通信を実行
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(new AsyncFunctionCallback_getToken() {
                @Override
                public void onAsyncFunctionFinished(
                        String accessToken ,
                        String refresh_token ,
                        String device_secret,
                        String id_token,
                        String responseCode ,
                        String responseMessage,
                        LoginRequestException exception
                ) {
                    Log.d(TAG, "onAsyncFunctionFinished called!!");
                    //接続が正常終了した場合
                    if(exception == null && accessToken != null && !"".equals(accessToken))
                    {
                        Log.d(TAG,"getToken > 正常終了");
                        Log.d(TAG, "accessToken: ***");
                        Log.d(TAG, "refresh_token:" + (refresh_token != null ? "***" : null));
                        Log.d(TAG, "device_secret:" + (device_secret != null ? "***" : null));
                        Log.d(TAG, "id_token:" + (id_token != null ? "***" : null));
                        Log.d(TAG, "responseCode:" + responseCode);
                        Log.d(TAG, "message:" + responseMessage);

                        // This is the only place where the device secret and MAP_KEY_ID_TOKEN are
                        // written from a server response, and only when the response has them. A
                        // response without them keeps the earlier values for the next token
                        // exchange.
                        saveDataToSharedPreferences(MAP_KEY_ACCESS_TOKEN,accessToken);
                        boolean flgSaveRefreshToken = saveDataToSharedPreferences(MAP_KEY_REFRESH_TOKEN,refresh_token);
                        boolean flgSaveDeviceSecret = true;
                        if(device_secret != null){
                            flgSaveDeviceSecret =  saveDataToSharedPreferences(MAP_KEY_DEVICE_SECRET,device_secret);
                        }
                        boolean isSaveNomal = false;

                        if(id_token !=null){
                            boolean flgSaveIdToken =  saveDataToSharedPreferences(MAP_KEY_ID_TOKEN,id_token);
                            boolean flgSaveIdTokenShowPage =  saveDataToSharedPreferences(MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE,id_token);
                            isSaveNomal = (
                                    flgSaveRefreshToken &
                                            flgSaveDeviceSecret &
                                            flgSaveIdToken &
                                            flgSaveIdTokenShowPage);
                        }else {
                            isSaveNomal = (
                                    flgSaveRefreshToken &
                                            flgSaveDeviceSecret);
                        }

                        if(!isSaveNomal){
                            Log.v(TAG, "永続化に失敗");
                            CustomErrorCode errorCode = CustomErrorCode.LOGIN_GETTOKEN;
                            //エラー種別
                            errorCode.setErrorType("01");
                            callback_login_api.onAsyncFunctionFinished(
                                    false,responseCode ,responseMessage,
                                    new LoginRequestException(
                                            errorCode.getErrorCode(),
                                            "永続化に失敗"));
                            return;
                        }else{

                            // After the preferences, the device secret and id token are also put
                            // on the AccountManager account, where initialize reads them back.
                            // Both calls run even when a value is null, and setUserData with null
                            // clears that key. The result goes straight to callback_login_api,
                            // without the terms and required-data checks that the two silent paths
                            // run.
                            boolean flgSaveDevSecretToAccountManager = saveDataToAccountManager(ACCOUNT_MANAGER_KEY_DEVICE_SECRET,device_secret);
                            boolean flgSaveIdTokenToAccountManager = saveDataToAccountManager(ACCOUNT_MANAGER_KEY_ID_TOKEN,id_token);
                            boolean isSaveAccountManagerNomal = (
                                    flgSaveDevSecretToAccountManager &
                                            flgSaveIdTokenToAccountManager);

                            if(!isSaveAccountManagerNomal){
                                CustomErrorCode errorCode = CustomErrorCode.LOGIN_GETTOKEN;
                                //エラー種別
                                errorCode.setErrorType("03");
                                callback_login_api.onAsyncFunctionFinished(
                                        false,responseCode ,responseMessage,
                                        new LoginRequestException(
                                                errorCode.getErrorCode(),
                                                "アカウント追加に失敗しました"));
                            }else {
                                callback_login_api.onAsyncFunctionFinished(
                                        true,responseCode ,responseMessage,null);
                            }
                        }
                    }else{
                        Log.d(TAG,"エラー発生またはアクセストークンなし");
                        if(exception != null){
                            exception.printStackTrace();
                        }
                        callback_login_api.onAsyncFunctionFinished(
                                false,responseCode ,responseMessage,exception);
                    }
                }
            }, headers, postParams ,type);
            asyncHttpRequest.execute(uriBuilder);
        }
    }

    /**
     * アプリ外画面遷移
     * @param url
     */
    public void openUrl(String url){
        // Hands url to whichever app handles ACTION_VIEW, started from the static Activity, so
        // initialize must have run first.
        Intent intent_ = new Intent(Intent.ACTION_VIEW);
        intent_.setData(Uri.parse(url));
        activity.startActivity(intent_);
    }


    /**
     * 永続化処理：SharedPreferencesへのデータ設定
     * @param key データキー
     * @param value データ値
     */
    public boolean saveDataToSharedPreferences(String key ,String value){
        // Returns false only when no Activity is available to open the file. apply() writes to
        // disk in the background, so true means the edit was queued, although later reads through
        // the same object already see it. A null value removes the key.
        if(!sharedPreferencesInit()){
            Log.v(TAG,"永続化の失敗（設定） key:[" + key + "]");
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        Log.v(TAG,"永続化値の操作（設定） key:[" + key + "]");
        editor.apply();
        return true;
    }

    /**
     * 永続化処理：SharedPreferencesからのデータ取得
     * @param key データキー
     * @return value データ値
     */
    public String getDataFromSharedPreferences(String key){
        if(!sharedPreferencesInit()){
            Log.v(TAG,"永続化の失敗（取得） key:[" + key + "]");
            return null;
        }
        // A missing key gives null, which every caller reads as not set yet.
        String value = sharedPreferences.getString(key,null);
        Log.v(TAG,"永続化値の操作（取得） key:[" + key + "]");
        return value;
    }

    /**
     * 永続化処理：SharedPreferencesから該当Keyで値を削除
     * @param key データキー
     * @return 処理結果
     */
    public boolean  removeValueFromSharedPreferences(String key){
        if(!sharedPreferencesInit()){
            Log.v(TAG,"永続化の失敗（削除） key:[" + key + "]");
            return false;
        }
        // As with saving, true only means the removal was queued; removing a key that is not there
        // still returns true.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        Log.v(TAG,"永続化値の操作（削除） key:[" + key + "]");
        editor.apply();
        return true;
    }


    /**
     * 永続化処理：AccountManagerへのデータ設定
     * @param key データキー
     * @param value データ値
     */
    public boolean saveDataToAccountManager(final String key,final String value){
        Log.v(TAG,"saveDataToAccountManager called!! " + "key:[" + key + "]");
        // Gets the AccountManager from the static Activity when this instance did not run
        // initialize.
        if(accountManager == null){
            Log.v(TAG,"accountManagerがnullのためアクティビティからインスタンスを取得します");
            accountManager = AccountManager.get(this.activity);
        }
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        // addAccountExplicitly returns true only when it created the account. A false result
        // covers an account that already exists and any other refusal, and the lookup below tells
        // these apart. The null password and bundle create the account without either.
        boolean accountCreated = accountManager.addAccountExplicitly(account, null, null);
        if (accountCreated) {
            Log.v(TAG, "分岐１：アカウントが存在していなかったので作成");
            // アカウントが作成された場合は、ユーザー情報を設定
            accountManager.setUserData(account, key, value);
            return true;
        } else {
            Log.v(TAG, "分岐２：アカウントがすでに存在しているため上書きする");
            // アカウントが既に存在する場合、アカウントを検索して更新する
            Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
            // When several accounts of this type exist, only the first one returned is updated;
            // none found gives false.
            if (accounts.length > 0) {
                // 最初のアカウントを選択して、ユーザーデータを更新
                Account existingAccount = accounts[0];
                accountManager.setUserData(existingAccount, key, value);
                return true;
            } else {
                Log.v(TAG, "想定外（アカウントが存在しているのに見つからない）");
                return false;
            }
        }
    }

    /**
     * 永続化処理：AccountManagerからのデータ取得
     * @param key データキー
     * @return value データ値
     */
    public String getDataFromAccountManager(final String key){
        Log.v(TAG,"getDataFromAccountManager called!!");
        if(accountManager == null){
            Log.v(TAG, "accountManagerがnull");
            accountManager = AccountManager.get(this.activity);
        }
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Log.v(TAG, "最初のアカウントを使用して情報を取得");
            Account account = accounts[0];
            // Returns null when the account has no value for key. A value cleared by
            // removeValueFromAccountManager comes back as the empty string instead of null.
            return accountManager.getUserData(account, key);
        } else {
            // アカウントが存在しない場合の処理
            Log.v(TAG, "アカウントが存在しない");
            return null;
        }
    }

    /**
     * 永続化処理：AccountManagerのデータ削除
     * @param key データキー
     * @return 処理結果
     */
    public boolean removeValueFromAccountManager(final String key){
        Log.v(TAG,"removeValueFromAccountManager called!!");
        if(accountManager == null){
            Log.v(TAG, "accountManagerがnull");
            accountManager = AccountManager.get(this.activity);
        }
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Log.v(TAG, "AccountManagerから情報を削除します");
            Account account = accounts[0];
            // The key is overwritten with the empty string rather than removed, and the account
            // itself stays. false means that no account of the type exists.
            accountManager.setUserData(account,key,"");

            return true;
        } else {
            // アカウントが存在しない場合の処理
            Log.v(TAG, "アカウントが存在しない");
            return false;
        }
    }

    /**
     * SharedPreferencesのコンテキスト初期化
     */
    private boolean sharedPreferencesInit(){
        // Every preference helper goes through this. Without the static Activity they all fail:
        // save and remove return false, and get returns null. The file is opened lazily, so an
        // instance that never ran initialize still reaches the same file.
        if(this.activity == null){
            Log.v(TAG,"activityがnullです");
            return false;
        }
        if (this.sharedPreferences == null) {
            Log.v(TAG, "sharedPreferencesがnullのためインスタンスをグローバル変数に設定します");
            this.sharedPreferences = this.activity.getSharedPreferences(SHAREDPREFERENCENAME, Context.MODE_PRIVATE);
        }
        return true;
    }

    /**
     * 会員情報取得（ユーザーに関わる本人情報）
     */
    public void getUserInfo(AsyncFunctionCallback_getUserInfo _callback_getUserInfo){
        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String userInfoEndpoint = this.getDataFromSharedPreferences(MAP_KEY_USERINFO_ENDPOINT);
        Log.v(TAG,"accessToken:[" + (accessToken != null ? "***" : null) + "]" + ",userInfoEndpoint:[" + userInfoEndpoint + "]");
        // The endpoint is checked first: a missing one gives GETUSERINFO 01, and a missing access
        // token gives 00. Both checks return before any request is made.
        if(userInfoEndpoint==null){
            CustomErrorCode errorCode = CustomErrorCode.GETUSERINFO;

            //エラー種別
            errorCode.setErrorType("01");
            _callback_getUserInfo.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }
        if(accessToken==null){
            CustomErrorCode errorCode = CustomErrorCode.GETUSERINFO;

            //エラー種別
            errorCode.setErrorType("00");
            _callback_getUserInfo.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00003));
            return;
        }
        // Sends the stored access token as a bearer token. The userinfo endpoint is set on the
        // shared GET_USER_INFO constant, and the caller's callback receives the response directly.
        headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
        Map<String, String> params_ = new HashMap<String, String>();
        FuncType type = FuncType.GET_USER_INFO;
        type.setUrl(userInfoEndpoint);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(_callback_getUserInfo,headerParams,params_,type);
        asyncHttpRequest.execute(uriBuilder);
    }


    /**
     * 配送先取得
     * @param client_type
     * @param address_book_seq
     * @param sort_no
     * @param limit
     * @param offset
     */
    public void getShippingAddress(
            String client_type,
            String address_book_seq,
            String sort_no,
            String limit,
            String offset,
            AsyncFunctionCallback_getShippingAddress _callback_getShippingAddress
    ) {
        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);
        Log.v(TAG,"accessToken:[" + (accessToken != null ? "***" : null) + "]" + ",clientId:[" + clientId + "]");

        // limit and offset are required and are checked before the client id and access token; an
        // empty string counts as missing. Optional values are sent only when non-empty. For
        // example, limit 10, offset 0, sort_no null and address_book_seq "" send only limit and
        // offset.
        CustomErrorCode errorCode = CustomErrorCode.GETSHIPPINGADDRESS;

        //必須チェック
        if(limit == null || limit.isEmpty()){
            errorCode.setErrorType("00");
            _callback_getShippingAddress.onAsyncFunctionFinished(
                    null ,null,null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00005));
            return;
        }
        if(offset == null || offset.isEmpty()){
            errorCode.setErrorType("00");
            _callback_getShippingAddress.onAsyncFunctionFinished(
                    null ,null,null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00005));
            return;
        }

        if(clientId==null){
            errorCode.setErrorType("01");
            _callback_getShippingAddress.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }
        if(accessToken==null){
            errorCode.setErrorType("02");
            _callback_getShippingAddress.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00003));
            return;
        }

        headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
        headerParams.put(HEADER_KEY_CLIENT_ID,clientId);
        if(client_type != null && !client_type.isEmpty()){
            headerParams.put(HEADER_KEY_CLIENT_TYPE,client_type);
        }

        Map<String, String> params_ = new HashMap<String, String>();
        if(address_book_seq != null && !address_book_seq.isEmpty()){
            params_.put(PARAM_KEY_GET_SHIPPING_INFO_ADDRESS_BOOK_SEQ,address_book_seq);
        }
        if(sort_no != null && !sort_no.isEmpty()){
            params_.put(PARAM_KEY_GET_SHIPPING_INFO_SORT_NO,sort_no);
        }
        params_.put(PARAM_KEY_GET_SHIPPING_INFO_LIMIT,limit);
        params_.put(PARAM_KEY_GET_SHIPPING_INFO_OFFSET,offset);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(_callback_getShippingAddress,headerParams,params_);
        asyncHttpRequest.execute(uriBuilder);
    }

    /**
     * OT取得
     */
    public void getOT(
            AsyncFunctionCallback_get_ot get_ot_callback,
            FuncType type
    ){

        // Picks the error family from the page type. Reset password, member info, the point page
        // and the agreement page each map to their own code, and any other type maps to
        // SHOWMYPAGE.
        CustomErrorCode errorCode = CustomErrorCode.SHOWMYPAGE;

        if(FuncType.GET_URL_SHOW_RESET_PASSWORD == type){
            errorCode = CustomErrorCode.SHOWRESETPASSWORD;
        }else if(FuncType.GET_URL_SHOW_MEMBER_INFO == type){
            errorCode = CustomErrorCode.SHOWMEMBERINFO;
        }else if(FuncType.GET_URL_SHOW_WAON_POINT == type){
            errorCode = CustomErrorCode.SHOWWAONPOINT;
        }else if(FuncType.GET_URL_SHOW_AGREEMENT == type){
            errorCode = CustomErrorCode.LOGIN_AGREEMENT;
        }else {
            errorCode = CustomErrorCode.SHOWMYPAGE;
        }

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        // This is the page copy of the id token, refreshed by every token response. A null access
        // token or id token means no login has stored them, which gives type 01.
        String idToken = this.getDataFromSharedPreferences(MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        Log.v(TAG,"accessToken:[" + (accessToken != null ? "***" : null) + "]" + ",clientId:[" + clientId + "]");

        //各種必須チェック
        if( clientId == null){
            errorCode.setErrorType("00");
            get_ot_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }
        if(accessToken == null || idToken == null){
            errorCode.setErrorType("01");
            get_ot_callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00003));
            return;
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put(HEADER_KEY_CONTENTS_TYPE,HEADER_VAL_CONTENTS_TYPE);
        headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
        headerParams.put(HEADER_KEY_CLIENT_ID,clientId);

        // The body pairs the type's redirect_uri with the id token. The callback receives code,
        // one-time token, redirect_uri, response code, message and exception.
        PostParam_get_ot postParam_get_ot = new PostParam_get_ot(
                type.getRedirect_uri(),
                idToken
        );
        FormBody postParams = postParam_get_ot.toFormBody();

        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(get_ot_callback,headerParams,postParams);
        asyncHttpRequest.execute(uriBuilder);
    }

    /**
     * マイページ表示
     */
    public void showMyPage(
            boolean openInExternalBrowserFlg,
            String cancel_url,
            String cancel_button_title,
            AsyncFunctionCallback_showPage get_show_callback

    ){

        // Checks only the Activity here; client id and access token are checked later in showPage,
        // and the id token in getOT.
        CustomErrorCode errorCode = CustomErrorCode.SHOWMYPAGE;

        if(this.activity == null){
            errorCode.setErrorType("00");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));

        }else {
            FuncType type = FuncType.GET_URL_SHOW_MY_PAGE;
            // GET_URL_SHOW_MY_PAGE is shared, so an empty cancel_url keeps whatever an earlier
            // call set on it. The button title is always overwritten, with null as well.
            if(cancel_url !=null && !cancel_url.isEmpty()){
                type.setCancel_url(cancel_url);
            }
            type.setCancel_button_title(cancel_button_title);
            this.showPage(
                    this.activity,
                    get_show_callback,
                    type,
                    openInExternalBrowserFlg
            );
        }
    }

    /**
     * パスワードリセット
     */
    public void showResetPassword(
            String redirect_url,
            String cancel_url,
            boolean openInExternalBrowserFlg,
            String redirect_button_title,
            String cancel_button_title,
            String skip_comp,
            String auth_type,
            AsyncFunctionCallback_showPage get_show_callback

    ){

        CustomErrorCode errorCode = CustomErrorCode.SHOWRESETPASSWORD;

        if(this.activity == null){
            errorCode.setErrorType("00");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }

        // The external browser needs both return URLs from the caller, otherwise the result is
        // type 03. For the in-app WebView, a missing URL falls back to
        // PARAM_VALUE_LOGIN_CANCEL_URL below.
        if( (redirect_url == null || redirect_url.isEmpty()
                || cancel_url == null || cancel_url.isEmpty())
                && openInExternalBrowserFlg == true){
            errorCode.setErrorType("03");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "引数異常 "
                                    + PARAM_KEY_GET_SHOW_REDIRECT_URL + ":[" + redirect_url + "]"
                                    + "," + PARAM_KEY_GET_SHOW_CANCEL_URL + ":[" + cancel_url + "]"));
            return;
        }

        FuncType type = FuncType.GET_URL_SHOW_RESET_PASSWORD;

        if(redirect_url != null && !redirect_url.isEmpty()){
            type.setRedirect_url(redirect_url);
        }else {
            type.setRedirect_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        }
        if(cancel_url != null && !cancel_url.isEmpty()){
            type.setCancel_url(cancel_url);
        }else {
            type.setCancel_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        }

        // Titles, skip_comp and auth_type are stored as given, null included, on the FuncType that
        // showPage, getOT and makeSetCookieUrl then receive.
        type.setRedirect_button_title(redirect_button_title);
        type.setCancel_button_title(cancel_button_title);
        type.setSkip_comp(skip_comp);
        type.setAuth_type(auth_type);

        this.showPage(
                this.activity,
                get_show_callback,
                type,
                openInExternalBrowserFlg
        );
    }

    /**
     * 会員情報ページ
     */
    public void showMemberInfo(
            String redirect_url,
            String cancel_url,
            boolean openInExternalBrowserFlg,
            String redirect_button_title,
            String cancel_button_title,
            String skip_comp,
            String reference,
            AsyncFunctionCallback_showPage get_show_callback

    ){

        CustomErrorCode errorCode = CustomErrorCode.SHOWMEMBERINFO;

        if(this.activity == null){
            errorCode.setErrorType("00");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }

        // Same rule as for reset password. For example, redirect set, cancel empty and the flag
        // true give SHOWMEMBERINFO 03, while the same call with the flag false opens the WebView
        // with the cancel fallback.
        if((redirect_url == null || redirect_url.isEmpty()
                || cancel_url == null || cancel_url.isEmpty())
                && openInExternalBrowserFlg == true){
            errorCode.setErrorType("03");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "引数異常 "
                                    + PARAM_KEY_GET_SHOW_REDIRECT_URL + ":[" + redirect_url + "]"
                                    + "," + PARAM_KEY_GET_SHOW_CANCEL_URL + ":[" + cancel_url + "]"));
            return;
        }

        FuncType type = FuncType.GET_URL_SHOW_MEMBER_INFO;

        if(redirect_url != null && !redirect_url.isEmpty()){
            type.setRedirect_url(redirect_url);
        }else {
            type.setRedirect_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        }
        if(cancel_url != null && !cancel_url.isEmpty()){
            type.setCancel_url(cancel_url);
        }else {
            type.setCancel_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        }
        type.setRedirect_button_title(redirect_button_title);
        type.setCancel_button_title(cancel_button_title);
        type.setSkip_comp(skip_comp);
        type.setReference(reference);

        this.showPage(
                this.activity,
                get_show_callback,
                type,
                openInExternalBrowserFlg
        );
    }

    /**
     * WAONポイント照会・設定
     */
    public void showWaonPoint(
            String cancel_url,
            boolean openInExternalBrowserFlg,
            String cancel_button_title,
            AsyncFunctionCallback_showPage get_show_callback
    ){

        CustomErrorCode errorCode = CustomErrorCode.SHOWWAONPOINT;

        if(this.activity == null){
            errorCode.setErrorType("00");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }

        // This page takes only a cancel URL, so that is the only URL the external browser needs.
        if((cancel_url == null || cancel_url.isEmpty())
                && openInExternalBrowserFlg == true){
            errorCode.setErrorType("03");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "引数異常 "
                                    + PARAM_KEY_GET_SHOW_CANCEL_URL + ":[" + cancel_url + "]"));
            return;
        }

        FuncType type = FuncType.GET_URL_SHOW_WAON_POINT;

        if(cancel_url != null && !cancel_url.isEmpty()){
            type.setCancel_url(cancel_url);
        }else {
            type.setCancel_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        }
        type.setCancel_button_title(cancel_button_title);

        this.showPage(
                this.activity,
                get_show_callback,
                type,
                openInExternalBrowserFlg
        );
    }

    /**
     * ログアウト
     */
    public void logout(
            AsyncFunctionCallback_logout get_logout_callback
    ){

        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        CustomErrorCode errorCode = CustomErrorCode.LOGOUT;

        //各種必須チェック
        if(clientId==null){
            errorCode.setErrorType("00");
            get_logout_callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }
        if(accessToken==null){
            errorCode.setErrorType("01");
            get_logout_callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00003));
            return;
        }
        // ヘッダーにセット
        headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
        headerParams.put(HEADER_KEY_CLIENT_ID,clientId);


        // The server logout is started and local state is cleared straight after, without waiting
        // for its answer. The callback can therefore receive the server result and, separately, a
        // clearing failure. All WebView cookies are then removed and flushed, so pages opened
        // later start without the old session.
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(get_logout_callback,headerParams);
        asyncHttpRequest.execute(uriBuilder);

        //AccountManagerからの情報消去
        if(!(removeValueFromAccountManager(ACCOUNT_MANAGER_KEY_DEVICE_SECRET) & removeValueFromAccountManager(ACCOUNT_MANAGER_KEY_ID_TOKEN))){
            // The single & clears both AccountManager keys even when the first fails. A failure
            // means no account of the type exists.
            errorCode.setErrorType("02");
            get_logout_callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "AccountManagerから値を削除することに失敗（次のいずれか。device_secret,id_token）"));
        }
        //永続化済情報のクリア
        if (!(
        removeValueFromSharedPreferences(MAP_KEY_CLIENT_ID) &&
                removeValueFromSharedPreferences(MAP_KEY_CLIENT_SECRET) &&
                removeValueFromSharedPreferences(MAP_KEY_DEVICE_SECRET) &&
                removeValueFromSharedPreferences(MAP_KEY_ID_TOKEN) &&
                removeValueFromSharedPreferences(MAP_KEY_CODE_VERIFIER) &&

                removeValueFromSharedPreferences(MAP_KEY_ACCESS_TOKEN) &&
                removeValueFromSharedPreferences(MAP_KEY_REFRESH_TOKEN)  &&

                removeValueFromSharedPreferences(MAP_KEY_ISSUER) &&
                removeValueFromSharedPreferences(MAP_KEY_AUTHORIZATION_ENDPOINT) &&
                removeValueFromSharedPreferences(MAP_KEY_AUTHORIZATION_WITH_REGISTRATION_ENDPOINT) &&
                removeValueFromSharedPreferences(MAP_KEY_AUTHORIZATION_WITH_CONFIGURATION_ENDPOINT) &&
                removeValueFromSharedPreferences(MAP_KEY_TOKEN_ENDPOINT) &&
                removeValueFromSharedPreferences(MAP_KEY_USERINFO_ENDPOINT) &&
                removeValueFromSharedPreferences(MAP_KEY_JWKS_URI) &&
                removeValueFromSharedPreferences(MAP_KEY_END_SESSION_ENDPOINT) &&
                removeValueFromSharedPreferences(MAP_KEY_ID_TOKEN_FOR_SHOW_PAGE)
        )){
            // These removals use &&, so the first failure skips the rest. They fail only without
            // an Activity, so either all succeed or the first one fails. Every stored key is on
            // the list, so the next login needs initialize again.
            errorCode.setErrorType("03");
            get_logout_callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "永続化領域から値を削除することに失敗（次のいずれか。client_id,client_secret,device_secret,id_token,code_verifier,access_token）"));
        }

        //Webviewのキャッシュを消去
        CookieManager cookieManager = CookieManager.getInstance();
        //全Cookie削除
        cookieManager.removeAllCookies(null);
        //変更を即時反映
        cookieManager.flush();
    }


    /**
     * 引数からMapを取り出す
     * @param query
     * @return
     */
    public Map<String, String> getQueryMap(String query) {
        // Splits on '&' and then on the first '=' only. For example a=1&b=&c&d=x=y gives a→1,
        // b→"", c→"", d→"x=y". Values are not URL-decoded, a repeated name keeps its last value,
        // and "" gives one entry with an empty name.
        Map<String, String> map = new HashMap<String, String>();
        if(query == null){
            return map;
        }
        String[] params = query.split("&");
        for (String param : params) {
            // A parameter without "=" or with an empty value gets the empty string.
            String[] pair = param.split("=", 2);
            map.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return map;
    }


    /**
     * 各種ページ表示処理
     */
    private void showPage(
            Activity activity,
            AsyncFunctionCallback_showPage get_show_callback,
            FuncType type,
            boolean isExternalBrowser
            ){


        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        Log.v(TAG,"accessToken:[" + (accessToken != null ? "***" : null) + "]" + ",clientId:[" + clientId + "]");

        // Picks the error family from the page type. The local is copied into a final variable
        // because the OT callback below uses it.
        CustomErrorCode errorCodeOfType = CustomErrorCode.SHOWMYPAGE;
        //エラー識別
        if(FuncType.GET_URL_SHOW_RESET_PASSWORD == type){
            errorCodeOfType = CustomErrorCode.SHOWRESETPASSWORD;
        }else if(FuncType.GET_URL_SHOW_MEMBER_INFO == type){
            errorCodeOfType = CustomErrorCode.SHOWMEMBERINFO;
        }else if(FuncType.GET_URL_SHOW_WAON_POINT == type){
            errorCodeOfType = CustomErrorCode.SHOWWAONPOINT;
        }else {
            errorCodeOfType = CustomErrorCode.SHOWMYPAGE;
        }
        final CustomErrorCode errorCode = errorCodeOfType;

        //各種必須チェック
        if(clientId==null){
            errorCode.setErrorType("00");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }
        if(accessToken==null){
            errorCode.setErrorType("01");
            get_show_callback.onAsyncFunctionFinished(
                    null ,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00003));
            return;
        }
        // Puts the client id on the shared FuncType before the OT request, which then receives the
        // same type.
        type.setClientId(clientId);

        AsyncFunctionCallback_get_ot get_ot_callback = new AsyncFunctionCallback_get_ot()
        {
            @Override
            public void onAsyncFunctionFinished(
                    String code,
                    String onetime_token,
                    String redirect_uri,
                    String responseCode,
                    String message,
                    LoginRequestException exception)
            {
                Log.v(TAG,"パラメータ確認" +
                        " code:[" + code + "]" +
                        ",onetime_token:[" + onetime_token + "]" +
                        ",responseCode:[" + responseCode + "]" +
                        ",message:[" + message + "]");
                // With no exception, any one of HTTP 200, body code 00000 or a non-null one-time
                // token counts as success.
                if(exception == null && (
                        responseCode.equals("200") || code.equals("00000") || onetime_token != null
                )){
                    Log.v(TAG, "showMyPage packageName:"+activity.getPackageName());
                    String url = makeSetCookieUrl(
                            type,
                            onetime_token
                    );

                    if(url == null || url.isEmpty()){
                        errorCode.setErrorType("02");
                        get_show_callback.onAsyncFunctionFinished(
                                code ,
                                responseCode,
                                message,
                                new LoginRequestException(
                                        errorCode.getErrorCode(),
                                        "URLの作成に失敗")
                        );
                    }else{
                        // The caller hears of success before the page opens. The external browser
                        // gets the URL through ACTION_VIEW and returns no result; ShowPageActivity
                        // is started with request code 3.
                        get_show_callback.onAsyncFunctionFinished(
                                code ,
                                responseCode,
                                message,
                                null
                        );
                        if(isExternalBrowser){
                            Intent intent_ = new Intent(Intent.ACTION_VIEW);
                            intent_.setData(Uri.parse(url));
                            activity.startActivity(intent_);
                        }else {
                            Intent intent = new Intent(activity, ShowPageActivity.class);
                            intent.putExtra(INTENT_KEY_WEB_VIEW_URL, url);
                            activity.startActivityForResult(intent,REQUEST_CODE_SHOW_PAGE);
                        }
                    }
                }else {
                    get_show_callback.onAsyncFunctionFinished(
                            code ,
                            responseCode,
                            message,
                            exception
                    );
                }
            }
        };
        this.getOT(
                get_ot_callback,
                type
        );
    }

    /**
     * 規約同意確認
     */
    private void checkAgreement(
            String onetime_token,
            String flow_type,
            AsyncFunctionCallback_login_api callback_login_api

    ){

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        Log.v(TAG,"accessToken:[" + (accessToken != null ? "***" : null) + "]" + ",clientId:[" + clientId + "]");

        CustomErrorCode errorCode = CustomErrorCode.LOGIN_AGREEMENT;

        // First request of the chain that runs after a token success: get the current terms, then
        // the user's agreement_info from the profile, and compare their versions. Only the client
        // id header is sent here; the access token read above is used for the profile request.
        FuncType type = FuncType.GET_AGREEMENT;
        type.setUrl(URL_GET_AGREEMENT);



        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put(HEADER_KEY_CLIENT_ID,clientId);

        Map<String, String> params_ = new HashMap<String, String>();

        AsyncFunctionCallback_get_agreement get_agreement_callback = new AsyncFunctionCallback_get_agreement()
        {
            @Override
            public void onAsyncFunctionFinished(
                    String agreement,
                    String responseCode,
                    String message,
                    LoginRequestException exception)
            {
                Log.d(TAG,"規約情報取得 agreement: " + agreement);
                // A failed request brings no text (null), which is read as an empty JSON object.
                JsonObject agreement_json = JsonParser.parseString(agreement != null ? agreement : "{}").getAsJsonObject();
                Log.d(TAG,"規約情報取得　response: " + agreement_json.get("code"));
                // Success needs no exception and either HTTP 200 or the string "00000" as the body
                // code. JsonPrimitive equality compares the string value, so a numeric 0 would not
                // match.
                if(exception == null && (
                        responseCode.equals("200") || new JsonPrimitive("00000").equals(agreement_json.get("code"))
                )){
                    //プロファイル呼び出し
                    FuncType type = FuncType.GET_PROFILE;
                    type.setUrl(URL_GET_PROFILE);
                    type.setClientId(clientId);

                    Uri.Builder uriBuilder = new Uri.Builder();
                    Map<String, String> headerParams = new HashMap<String, String>();
                    headerParams.put(HEADER_KEY_CONTENTS_TYPE, HEADER_VAL_CONTENTS_TYPE);
                    headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
                    headerParams.put(HEADER_KEY_CLIENT_ID,clientId);

                    PostParam_get_profile postParam_get_profile = new PostParam_get_profile(
                            "agreement_info"
                    );
                    FormBody postParams = postParam_get_profile.toFormBody();

                    AsyncFunctionCallback_get_profile get_profile_callback = new AsyncFunctionCallback_get_profile()
                    {
                        @Override
                        public void onAsyncFunctionFinished(
                                String profile,
                                String responseCode,
                                String message,
                                LoginRequestException exception)
                        {
                            Log.d(TAG,"会員情報取得（画面用）: " + profile);
                            JsonObject profile_json = JsonParser.parseString(profile != null ? profile : "{}").getAsJsonObject();
                            if(exception == null && (
                                    responseCode.equals("200") || new JsonPrimitive("00000").equals(profile_json.get("code"))
                            )){
                                JsonArray agreementJsonArray = agreement_json.get("agreement_info").getAsJsonArray();
                                Log.d(TAG,"規約情報取得 agreement_info: " + agreementJsonArray);
                                // The profile holds agreement_info as a JSON string under
                                // user_info.agreement_info.value, so that string is parsed a
                                // second time into an array.
                                JsonArray profileJsonArray = JsonParser.parseString(profile_json.get("user_info").getAsJsonObject().get("agreement_info").getAsJsonObject().get("value").getAsString()).getAsJsonArray();
                                Log.d(TAG,"会員情報取得（画面用）agreement_info: " + profileJsonArray);
                                Boolean isOK = true;
                                // Every service listed by the terms call needs a profile entry
                                // with the same version_number, matched on agreement_service. For
                                // example, terms [{s1, v2}] against profile [{s1, v1}] fail on the
                                // version, and a terms entry s2 missing from the profile fails on
                                // the lookup; either one sends the user to the agreement page.
                                for (JsonElement aj : agreementJsonArray) {
                                    JsonElement pj = findElementInJsonArray(profileJsonArray,aj.getAsJsonObject().get("agreement_service"));
                                    if(pj==null || !pj.getAsJsonObject().get("version_number").equals(aj.getAsJsonObject().get("version_number"))){
                                        Log.d(TAG,"falseにする");
                                        isOK = false;
                                    }
                                }
                                if (isOK){
                                    Log.d(TAG,"規約同意済み");
                                    // All versions matched, so the required data keys are checked
                                    // next.
                                    checkRequired(onetime_token,flow_type,callback_login_api);
                                }else{
                                    Log.d(TAG,"規約未同意");
                                    // This callback reports only a failure to open the page. Once
                                    // the page opens, the login result is left to
                                    // callback_login_api, which showAgreementPage stores.
                                    showAgreementPage(
                                            onetime_token,
                                            callback_login_api,
                                            activity,
                                            new AsyncFunctionCallback_showPage(){
                                                @Override
                                                public void onAsyncFunctionFinished(
                                                        String code,
                                                        String responseCode,
                                                        String message,
                                                        LoginRequestException exception) {
                                                    if (exception == null) {
                                                        Log.d(TAG, "規約画面表示成功");
                                                    } else {
                                                        callback_login_api.onAsyncFunctionFinished(
                                                                false, responseCode, message, exception);
                                                        return;
                                                    }
                                                }
                                            }
                                    );
                                }
                            }else {
                                callback_login_api.onAsyncFunctionFinished(
                                        false,
                                        responseCode ,
                                        message,
                                        exception
                                );
                                return;
                            }
                        }
                    };
                    AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(get_profile_callback,headerParams,postParams,type);
                    asyncHttpRequest.execute(uriBuilder);

                }else {
                    callback_login_api.onAsyncFunctionFinished(
                            false,responseCode ,message,exception);
                    return;
                }
            }
        };
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(get_agreement_callback,headerParams,params_,type);
        asyncHttpRequest.execute(uriBuilder);

    }

    /**
     * 必須データが全て取得できているかチェック
     */
    private void checkRequired(
            String onetime_token,
            String flow_type,
            AsyncFunctionCallback_login_api callback_login_api
    ){
        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        FuncType type = FuncType.GET_DATAKEY;
        type.setUrl(URL_GET_DATAKEY);


        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer "+accessToken);
        headerParams.put(HEADER_KEY_CLIENT_ID,clientId);
        // x-display-type is 01 for flow a and 00 for flow b, and is left out for any other
        // flow_type, null included.
        if (PARAM_VALUE_LOGIN_LOGIN_FLOW_TYPE_A.equals(flow_type)) {
            headerParams.put(HEADER_KEY_DISPLAY,"01");
        }else if (PARAM_VALUE_LOGIN_LOGIN_FLOW_TYPE_B.equals(flow_type)){
            headerParams.put(HEADER_KEY_DISPLAY,"00");
        }

        AsyncFunctionCallback_get_data_key get_data_key_callback = new AsyncFunctionCallback_get_data_key()
        {
            @Override
            public void onAsyncFunctionFinished(
                    String data,
                    String responseCode,
                    String message,
                    LoginRequestException exception)
            {
                Log.d(TAG, "クライアント会員情報キー取得 data: " + data);
                if(exception == null && (
                        responseCode.equals("200") || new JsonPrimitive("00000").equals(JsonParser.parseString(data != null ? data : "{}").getAsJsonObject().get("code"))
                )){
                    // Collects the keys of data_key_info whose required flag is true, in the
                    // object's key order. For example {name:{required:true}, tel:{required:false},
                    // mail:{required:true}} gives name,mail as the profile query.
                    JsonObject dataKeyInfoJson = JsonParser.parseString(data).getAsJsonObject().get("data_key_info").getAsJsonObject();
                    List<String> requiredKeys = new ArrayList<>();
                    Set<String> keys = dataKeyInfoJson.keySet();
                    for(String key : keys){
                        if(dataKeyInfoJson.get(key).getAsJsonObject().get("required").getAsBoolean()){
                            requiredKeys.add(key);
                        }
                    }
                    //プロファイル呼び出し
                    FuncType type = FuncType.GET_PROFILE;
                    type.setUrl(URL_GET_PROFILE);
                    type.setClientId(clientId);

                    Uri.Builder uriBuilder = new Uri.Builder();
                    Map<String, String> headerParams = new HashMap<String, String>();
                    headerParams.put(HEADER_KEY_CONTENTS_TYPE, HEADER_VAL_CONTENTS_TYPE);
                    headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
                    headerParams.put(HEADER_KEY_CLIENT_ID,clientId);

                    PostParam_get_profile postParam_get_profile = new PostParam_get_profile(
                            String.join(",", requiredKeys)
                    );
                    FormBody postParams = postParam_get_profile.toFormBody();

                    AsyncFunctionCallback_get_profile get_profile_callback = new AsyncFunctionCallback_get_profile()
                    {
                        @Override
                        public void onAsyncFunctionFinished(
                                String profile,
                                String responseCode,
                                String message,
                                LoginRequestException exception)
                        {
                            Log.d(TAG, "会員情報取得（画面用）:" + profile);
                            JsonObject profileJson = JsonParser.parseString(profile != null ? profile : "{}").getAsJsonObject();
                            if(exception == null && (
                                    responseCode.equals("200") || new JsonPrimitive("00000").equals(profileJson.get("code"))
                            )){
                                boolean exist = true;
                                // Every required key must be present in user_info. The first
                                // missing key opens the agreement page and ends the loop, so
                                // linkage runs only when all keys are present. With no required
                                // keys the loop does nothing and linkage runs at once.
                                for(String requiredKey : requiredKeys){
                                    if (profileJson.get("user_info").getAsJsonObject().get(requiredKey) == null){
                                        Log.d(TAG,"データキー未返却");
                                        showAgreementPage(
                                                onetime_token,
                                                callback_login_api,
                                                activity,
                                                new AsyncFunctionCallback_showPage(){
                                                    @Override
                                                    public void onAsyncFunctionFinished(
                                                            String code,
                                                            String responseCode,
                                                            String message,
                                                            LoginRequestException exception) {
                                                        if (exception == null) {
                                                            Log.d(TAG, "規約画面表示成功");
                                                        } else {
                                                            callback_login_api.onAsyncFunctionFinished(
                                                                    false, responseCode, message, exception);
                                                            return;
                                                        }
                                                    }
                                                }
                                        );
                                        exist = false;
                                        break;
                                    }
                                }
                                if (exist){
                                    Log.d(TAG,"データキー全て返却");
                                    // Last step of the chain; its answer is the one login's caller
                                    // receives.
                                    registerLinkage(onetime_token,callback_login_api);
                                }
                            }else {
                                callback_login_api.onAsyncFunctionFinished(
                                        false,
                                        responseCode ,
                                        message,
                                        exception
                                );
                                return;
                            }
                        }
                    };
                    AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(get_profile_callback,headerParams,postParams,type);
                    asyncHttpRequest.execute(uriBuilder);
                }else {
                    callback_login_api.onAsyncFunctionFinished(
                            false,responseCode ,message,exception);
                    return;
                }
            }
        };
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(get_data_key_callback,headerParams);
        asyncHttpRequest.execute(uriBuilder);

    }

    /**
     * 規約画面表示
     */
    private void showAgreementPage(
            String onetime_token,
            AsyncFunctionCallback_login_api callback_login_api,
            Activity activity,
            AsyncFunctionCallback_showPage get_show_callback

    ){
        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        Log.v(TAG,"showAgreementPage accessToken:[" + (accessToken != null ? "***" : null) + "]" + ",clientId:[" + clientId + "]");

        // Stores the login callback for whatever answers after the agreement page, such as
        // deleteToken.
        this.callback_login_api = callback_login_api;
        CustomErrorCode errorCode = CustomErrorCode.LOGIN_AGREEMENT;

        // The agreement page settings are fixed: both return URLs are
        // PARAM_VALUE_LOGIN_CANCEL_URL, the cancel title is cancel and direct is true. A one-time
        // token adds is_merge 1.
        FuncType type = FuncType.GET_URL_SHOW_AGREEMENT;
        type.setClientId(clientId);
        type.setRedirect_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        type.setCancel_url(PARAM_VALUE_LOGIN_CANCEL_URL);
        type.setCancel_button_title("cancel");
        type.setDirect("true");
        if(onetime_token !=null && !onetime_token.isEmpty()){
            type.setOnetime_token(onetime_token);
            type.setIsMerge("1");
        }else {
            // The constant is shared, so a token and merge flag of an earlier call are cleared.
            type.setOnetime_token(null);
            type.setIsMerge(null);
        }
        AsyncFunctionCallback_get_ot get_ot_callback = new AsyncFunctionCallback_get_ot()
        {
            @Override
            public void onAsyncFunctionFinished(
                    String code,
                    String onetime_token,
                    String redirect_uri,
                    String responseCode,
                    String message,
                    LoginRequestException exception)
            {
                Log.v(TAG,"showAgreementPage " + "パラメータ確認" +
                        " code:[" + code + "]" +
                        ",onetime_token:[" + onetime_token + "]" +
                        ",responseCode:[" + responseCode + "]" +
                        ",message:[" + message + "]");
                if(exception == null && (
                        responseCode.equals("200") || code.equals("00000") || onetime_token != null
                )){
                    Log.v(TAG, "showAgreementPage packageName:"+activity.getPackageName());
                    String url = makeSetCookieUrl(
                            type,
                            onetime_token
                    );

                    Log.v(TAG, "showAgreementPage URL:" + url);


                    if(url == null || url.isEmpty()){
                        errorCode.setErrorType("01");
                        get_show_callback.onAsyncFunctionFinished(
                                code ,
                                responseCode,
                                message,
                                new LoginRequestException(
                                        errorCode.getErrorCode(),
                                        "URLの作成に失敗")
                        );
                    }else{
                        // Unlike showPage, the page is started first and the caller is told
                        // afterwards; the request code is 4.
                        Intent intent = new Intent(activity, ShowAgreementPageActivity.class);
                        intent.putExtra(INTENT_KEY_WEB_VIEW_URL, url);
                        activity.startActivityForResult(intent,REQUEST_CODE_SHOW_AGREEMENT_PAGE);

                        get_show_callback.onAsyncFunctionFinished(
                                code ,
                                responseCode,
                                message,
                                null
                        );


                    }
                }else {
                    get_show_callback.onAsyncFunctionFinished(
                            code ,
                            responseCode,
                            message,
                            exception
                    );
                }
            }
        };
        this.getOT(
                get_ot_callback,
                type
        );
    }

    /**
     * JsonArrayからJsonObject取得
     */
    private static JsonElement findElementInJsonArray(JsonArray jsonArray, JsonElement objectToFind) {
        // Returns the first element whose agreement_service equals objectToFind, or null. Each
        // element has to be a JSON object that has that field.
        for (JsonElement element : jsonArray) {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject.get("agreement_service").equals(objectToFind)) {
                return element;
            }
        }
        return null; // 見つからない場合は null を返す
    }

    /**
     * セッション情報連携登録
     */
    public void registerLinkage(
            String session,
            AsyncFunctionCallback_login_api callback
            ){

        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        // session is the one-time token given to login. When present, it goes in the
        // x-auth-session header with the bearer token and client id. When absent, no request is
        // made and the callback gets true, code 200 and no exception.
        if(session != null && !session.isEmpty()){
            headerParams.put(HEADER_KEY_AUTHORIZATION, "Bearer " + accessToken);
            headerParams.put(HEADER_KEY_CLIENT_ID, clientId);
            headerParams.put(HEADER_KEY_SESSION, session);
            AsyncFunctionCallback_sp_link spLinkCallback = new AsyncFunctionCallback_sp_link() {
                @Override
                public void onAsyncFunctionFinished(
                        String code,
                        String responseCode,
                        String message,
                        LoginRequestException exception
                ) {
                    // Both branches report isNormal true, so only the exception marks a failed
                    // linkage. login then gives its caller false with that exception instead of
                    // falling back to another path.
                    if (exception == null && (
                            responseCode.equals("200") || code.equals("00000")
                    )) {
                        callback.onAsyncFunctionFinished(true, responseCode, message, null);
                    } else {
                        callback.onAsyncFunctionFinished(true, responseCode, message, exception);
                    }
                }
            };
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(spLinkCallback, headerParams);
            asyncHttpRequest.execute(uriBuilder);
        }else{
            Log.d(TAG,"ワンタイムトークンなし（SP連携登録しない）→成功でlogin返す");
            callback.onAsyncFunctionFinished(true, "200", null,null);
        }
    }

    /**
     * 永続化アクセストークン・リフレッシュトークンを削除
     */
    public void deleteToken(){
        // Removes only the access and refresh tokens. The device secret and id token stay, so the
        // next login can still try token exchange. Success is reported through callback_login_api
        // as true with a LOGIN_AGREEMENT 01 exception; a removal failure gives false with LOGIN
        // 03.
        if(removeValueFromSharedPreferences(MAP_KEY_ACCESS_TOKEN) && removeValueFromSharedPreferences(MAP_KEY_REFRESH_TOKEN)){
            Log.d(TAG,"永続化していたアクセストークン、リフレッシュトークンを削除完了");
            CustomErrorCode errorCode = CustomErrorCode.LOGIN_AGREEMENT;
            //エラー種別
            errorCode.setErrorType("01");
            callback_login_api.onAsyncFunctionFinished(
                    true,null,null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "規約未同意によるログイン失敗"));
        }else {
            CustomErrorCode errorCode = CustomErrorCode.LOGIN;
            //エラー種別
            errorCode.setErrorType("03");
            callback_login_api.onAsyncFunctionFinished(
                    false,null,null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            "永続化領域から値を削除することに失敗（次のいずれか。client_id,client_secret,device_secret,id_token,code_verifier,access_token）"));
        }
    }

    /**
     * サービス退会
     */
    public void withdraw(
            AsyncFunctionCallback_withdraw callback
    ){
        Uri.Builder uriBuilder = new Uri.Builder();
        Map<String, String> headerParams = new HashMap<String, String>();

        String accessToken = this.getDataFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        String clientId = this.getDataFromSharedPreferences(MAP_KEY_CLIENT_ID);

        // Needs a stored client id (type 00) and access token (type 01) before the request is
        // sent.
        CustomErrorCode errorCode = CustomErrorCode.SP_LINK_WITHDRAW;

        //各種必須チェック
        if(clientId==null){
            errorCode.setErrorType("00");
            callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00001));
            return;
        }
        if(accessToken==null){
            errorCode.setErrorType("01");
            callback.onAsyncFunctionFinished(
                    null,
                    null,
                    null,
                    new LoginRequestException(
                            errorCode.getErrorCode(),
                            ERR_MES_00003));
            return;
        }
        // ヘッダーにセット
        headerParams.put(HEADER_KEY_AUTHORIZATION,"Bearer " + accessToken);
        headerParams.put(HEADER_KEY_CLIENT_ID,clientId);

        AsyncFunctionCallback_sp_link_withdraw _callback = new AsyncFunctionCallback_sp_link_withdraw() {
            @Override
            public void onAsyncFunctionFinished(
                    String code,
                    String responseCode,
                    String message,
                    LoginRequestException exception
            ) {
                // After a successful server call, only the access and refresh tokens are removed
                // locally; the client id, endpoints and device secret stay. && skips removing the
                // refresh token if removing the access token fails.
                if (exception == null && (
                        responseCode.equals("200") || code.equals("00000")
                )) {
                    if (removeValueFromSharedPreferences(MAP_KEY_ACCESS_TOKEN) && removeValueFromSharedPreferences(MAP_KEY_REFRESH_TOKEN)) {
                        //正常時はここ
                        callback.onAsyncFunctionFinished(
                                code,
                                responseCode,
                                "サービス退会完了",
                                null);
                    }else {
                        errorCode.setErrorType("02");
                        callback.onAsyncFunctionFinished(
                                null,
                                null,
                                null,
                                new LoginRequestException(
                                        errorCode.getErrorCode(),
                                        "永続化領域から値を削除することに失敗（次のいずれか。access_token,refresh_token）"));
                    }
                } else {
                    callback.onAsyncFunctionFinished(
                            code,
                            responseCode,
                            message,
                            exception
                    );
                }
            }
        };
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(_callback,headerParams);
        asyncHttpRequest.execute(uriBuilder);
    }

    //--　テストコード

    /**
     * テスト　deviceSecretを上書きする
     */
    public void test_overWriteDeviceSec(){
        // Test helper: replaces the stored device secret with the literal dummyValue, which the
        // next loginExec sends in its token exchange.
        removeValueFromSharedPreferences(MAP_KEY_DEVICE_SECRET);
        saveDataToSharedPreferences(MAP_KEY_DEVICE_SECRET,"dummyValue");
    }

    /**
     * テスト　アクセストークンを上書きする
     */
    public void test_overWriteAccessToken(){
        // Test helper: the next member calls send dummyValue as their bearer token.
        removeValueFromSharedPreferences(MAP_KEY_ACCESS_TOKEN);
        saveDataToSharedPreferences(MAP_KEY_ACCESS_TOKEN,"dummyValue");
    }

    /**
     * テスト　リフレッシュトークンをクリアする
     */
    public void test_clearRefreshToken(){
        // With no refresh token stored, loginExecWithRefreshToken ends with type 02, and login
        // goes on to the browser login.
        removeValueFromSharedPreferences(MAP_KEY_REFRESH_TOKEN);
    }

    /**
     * テスト　リフレッシュトークンをダミーのものに上書き
     */
    public void test_overWriteRefreshToken(){
        removeValueFromSharedPreferences(MAP_KEY_REFRESH_TOKEN);
        saveDataToSharedPreferences(MAP_KEY_REFRESH_TOKEN,"dummyValue");
    }

    /**
     * テスト　アカウント削除
     */
    public boolean test_delete_account(){
        // Removes only the first account of ACCOUNT_TYPE and its device secret and id token with
        // it. getDataFromAccountManager then returns null until getToken creates the account
        // again.
        AccountManager accountManager = AccountManager.get(this.activity);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Log.v(TAG, "最初のアカウントだけ削除");
            if (!accountManager.removeAccountExplicitly(accounts[0])) {
                return false;
            }
            Log.v(TAG, "削除の成功");
            return true;
        } else {
            // アカウントが存在しない場合の処理
            Log.v(TAG, "アカウントが存在しない");
            return false;
        }
    }

    /**
     * テスト用 アカウントマネージャーのdeviceSecretとidTokenを上書き
     */
    public void test_overWriteAccountManagerTokenExchangeInfo()
    {
        // Overwrites both AccountManager values. The next initialize copies them into the
        // preferences because they are non-null.
        saveDataToAccountManager(ACCOUNT_MANAGER_KEY_DEVICE_SECRET,"dummyValue");
        saveDataToAccountManager(ACCOUNT_MANAGER_KEY_ID_TOKEN,"dummyValue");
    }

    /**
     * ランダム生成確認
     */
    public void testGenerateRandom(){
        // Logs one value from each generator method.
        Log.v(TAG,SecurityRandomValueGenerator.generate());
        Log.v(TAG,SecurityRandomValueGenerator.generateTestAPILessThan26());
    }
}
