package com.pelvofen.loginrequest;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One task per API call. A constructor stores exactly one callback and the request data, and
 * either fixes or accepts the FuncType that selects URL, method and response handling.
 * doInBackground always returns null, and every result, success or failure, is delivered to that
 * callback from the background thread. A callback must therefore move to the UI thread itself
 * before touching views.
 */
public class AsyncHttpRequest extends AsyncTask<Uri.Builder, Void, String> {
  // 定数宣言
  private static final String TAG = "AsyncHttpRequest";

  // Ключ one time token
  public static final String PARAM_KEY_BACK_URL_ONTIME_TOKEN = "onetime_token";

  private final String KEY_RESPONSE_STATUSCODE = "statusCode";
  private final String KEY_RESPONSE_MESSAGE = "message";
  private final String KEY_RESPONSE_ACCESS_TOKEN = "access_token";
  private final String KEY_RESPONSE_REFRESH_TOKEN = "refresh_token";
  private final String KEY_RESPONSE_DEVICE_SECRET = "device_secret";
  private final String KEY_RESPONSE_ID_TOKEN = "id_token";
  private final String KEY_RESPONSE_CODE = "code";
  private final String KEY_RESPONSE_ERROR_ERROR = "error";
  private final String KEY_RESPONSE_ERROR_ERROR_DESC = "error_description";
  private final String KEY_RESPONSE_ERROR_ERROR_CODE = "error_code";
  private final String KEY_RESPONSE_REDIRECTURL = "redirect_url";

  private final String KEY_RESPONSE_URL = "url";

  private final String KEY_ONETIME_TOKEN = "onetime_token";
  private final String KEY_REDIRECT_URI = "redirect_uri";

  private final String KEY_ISSUER = "issuer";
  private final String KEY_AUTHORIZATION_ENDPOINT = "authorization_endpoint";
  private final String KEY_AUTHORIZATION_WITH_REGISTRATION_ENDPOINT = "authorization_with_registration_endpoint";
  private final String KEY_AUTHORIZATION_WITH_CONFIGURATION_ENDPOINT = "authorization_with_configuration_endpoint";
  private final String KEY_TOKEN_ENDPOINT = "token_endpoint";
  private final String KEY_USERINFO_ENDPOINT = "userinfo_endpoint";
  private final String KEY_JWKS_URI = "jwks_uri";
  private final String KEY_END_SESSION_ENDPOINT = "end_session_endpoint";

  private final String KEY_RESPONSE_TYPES_SUPPORTED = "response_types_supported";
  private final String KEY_SUBJECT_TYPES_SUPPORTED = "subject_types_supported";
  private final String KEY_ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED = "id_token_signing_alg_values_supported";
  private final String KEY_SCOPES_SUPPORTED = "scopes_supported";
  private final String KEY_CLAIMS_SUPPORTED = "claims_supported";
  private final String KEY_TOKEN_ENDPOINT_AUTH_METHODS_SUPPORTED = "token_endpoint_auth_methods_supported";
  private final String KEY_CODE_CHALLENGE_METHODS_SUPPORTED = "code_challenge_methods_supported";

  private final String KEY_RESPONSE_SET_COOKIE_REDIRECTURL = "redirect_url";

  /**
   * A null type makes doInBackground return at once without calling any callback.
   */
  private FuncType type = null;

  /**
   * Must not be null: doInBackground adds every entry as a request header.
   */
  private Map<String, String> header = null;
  /**
   * When set, the request is sent as POST with this form body.
   */
  private FormBody requestBodyForPost;
  /**
   * When set, each entry is appended to the URL as a query parameter.
   */
  private Map<String, String> requestBodyForGet = null;

  private AsyncFunctionCallback_getToken callback_getToken;
  private AsyncFunctionCallback_getToken callback_tokenExchange;
  private AsyncFunctionCallback_get_profile callback_get_profile;
  private AsyncFunctionCallback_get_agreement callback_get_agreement;
  private AsyncFunctionCallback_sp_link callback_sp_link;
  private AsyncFunctionCallback_sp_link_withdraw callback_sp_link_withdraw;
  private AsyncFunctionCallback_set_cookie callback_set_cookie;
  private AsyncFunctionCallback_get_data_key callback_get_data_key;

  private AsyncFunctionCallback_getUserInfo callback_getUserInfo;
  private AsyncFunctionCallback_getShippingAddress callback_getShippingAddress;
  private AsyncFunctionCallback_login callback_login;
  private AsyncFunctionCallback_getShowUrl callback_getUrlPage;

  private AsyncFunctionCallback_logout callback_logout;

  private AsyncFunctionCallback_get_ot callback_get_ot;

  private AsyncFunctionCallback_get_endpoint callback_get_endpoint;


  // Callback: Получение / обмен токена
  public AsyncHttpRequest(
      AsyncFunctionCallback_getToken callback,
      Map<String, String> header,
      FormBody requestBodyForPost,
      FuncType type) {

    // type must be GET_TOKEN, TOKEN_EXCHANGE or REFRESH_TOKEN, the only types that report through
    // callback_getToken.
    this.callback_getToken = callback;
    this.header = header;
    this.requestBodyForPost = requestBodyForPost;
    this.type = type;
  }


  // Получение endpoint
  public AsyncHttpRequest(
      AsyncFunctionCallback_get_endpoint callback,
      Map<String, String> header,
      Map<String, String> requestBodyForGet) {
    this.callback_get_endpoint = callback;
    this.header = header;
    this.requestBodyForGet = requestBodyForGet;
    // The type is fixed; any GET parameters become query parameters of the discovery URL.
    type = FuncType.GET_ENDPOINT;
  }

  // Получить one time token
  public AsyncHttpRequest(
      AsyncFunctionCallback_get_ot callback,
      Map<String, String> header,
      FormBody requestBodyForPost) {

    this.callback_get_ot = callback;
    this.header = header;
    this.requestBodyForPost = requestBodyForPost;
    // The type is fixed; the form body makes this a POST.
    type = FuncType.GET_OT;
  }

  // Logout
  public AsyncHttpRequest(
      AsyncFunctionCallback_logout callback,
      Map<String, String> header) {

    this.callback_logout = callback;
    this.header = header;
    // There is no body or parameters; the request is sent as DELETE.
    type = FuncType.LOGOUT;
  }

  // Получение информации об участнике
  public AsyncHttpRequest(
      AsyncFunctionCallback_getUserInfo callback,
      Map<String, String> header,
      Map<String, String> requestParams,
      FuncType type) {

    // type must be GET_USER_INFO, the only type that reports through callback_getUserInfo. It is
    // also the only type whose non-200 body is left unparsed.
    this.callback_getUserInfo = callback;
    this.header = header;
    requestBodyForGet = requestParams;
    this.type = type;
  }

  // Получить URL страницы
  public AsyncHttpRequest(
      AsyncFunctionCallback_getShowUrl callback,
      Map<String, String> header,
      Map<String, String> requestBodyForGet,
      FuncType type) {

    this.callback_getUrlPage = callback;
    this.header = header;
    this.requestBodyForGet = requestBodyForGet;
    this.type = type;
  }

  // Получить информацию о пользователе (для отображения)
  public AsyncHttpRequest(
      AsyncFunctionCallback_get_profile callback,
      Map<String, String> header,
      FormBody requestBodyForPost,
      FuncType type) {

    // type must be GET_PROFILE, the only type that reports through callback_get_profile.
    this.callback_get_profile = callback;
    this.header = header;
    this.requestBodyForPost = requestBodyForPost;
    this.type = type;
  }

  // Получить ключ данных клиента
  public AsyncHttpRequest(
          AsyncFunctionCallback_get_data_key callback,
          Map<String, String> header) {

    this.callback_get_data_key = callback;
    this.header = header;
    // There is no body or parameters, so this is a plain GET to the type's URL.
    type = FuncType.GET_DATAKEY;
  }

  // Получение информации о соглашении
  public AsyncHttpRequest(
      AsyncFunctionCallback_get_agreement callback,
      Map<String, String> header,
      Map<String, String> requestBodyForGet,
      FuncType type) {

    // type must be GET_AGREEMENT, the only type that reports through callback_get_agreement.
    this.callback_get_agreement = callback;
    this.header = header;
    this.requestBodyForGet = requestBodyForGet;
    this.type = type;
  }

  // SP Связывание Регистрация
  public AsyncHttpRequest(
          AsyncFunctionCallback_sp_link callback,
          Map<String, String> header) {

    // This is the only constructor that supplies its own body. The empty FormBody is what turns
    // SP_LINK into a POST; without any body the request would be sent as GET.
    this.callback_sp_link = callback;
    this.header = header;
    // Пустое тело для POST
    requestBodyForPost = new FormBody.Builder().build();
    type = FuncType.SP_LINK;
  }

  // SP Привязка Удаление
  public AsyncHttpRequest(
          AsyncFunctionCallback_sp_link_withdraw callback,
          Map<String, String> header) {

    this.callback_sp_link_withdraw = callback;
    this.header = header;
    // There is no body; the request is sent as DELETE.
    type = FuncType.SP_LINK_WITHDRAW;
  }

  // Адреса доставки
  public AsyncHttpRequest(
      AsyncFunctionCallback_getShippingAddress callback,
      Map<String, String> header,
      Map<String, String> requestBodyForGet) {

    this.callback_getShippingAddress = callback;
    this.header = header;
    this.requestBodyForGet = requestBodyForGet;
    type = FuncType.GET_SHIPPING_ADDRESS;
  }

  // Callback: установить cookie
  public AsyncHttpRequest(
      AsyncFunctionCallback_set_cookie callback,
      Map<String, String> header,
      FormBody requestBodyForPost,
      FuncType type) {

    // type must be SET_COOKIE, the only type that reports through callback_set_cookie. It receives
    // the raw body rather than parsed fields.
    this.callback_set_cookie = callback;
    this.header = header;
    this.requestBodyForPost = requestBodyForPost;
    this.type = type;
  }

  @Override
  protected String doInBackground(Uri.Builder... params) {
    // 非同期で実行される処理内容
    Log.v(TAG, "doInBackground called!");

    // Objectマッパーのインスタンス化
    ObjectMapper mapper = new ObjectMapper();
    // A fresh client is created for each task; LOGIN swaps it below for one that does not follow
    // redirects.
    OkHttpClient client = new OkHttpClient();

    // No callback is called on this path.
    if (type == null) {
      Log.v(TAG, "typeが設定されていないため通信処理を終了します");
      return null;
    } else {
      Log.d(TAG, "type確認：" + type);
    }

    Log.d(TAG, "url : " + type.getUrl());
    Request.Builder requestBuilder = new Request.Builder().url(type.getUrl());

    // если не NULL, то true
    if (requestBodyForGet != null) {
      // Rebuilding the URL replaces the earlier builder, so this step must come before any header
      // or body is added to requestBuilder. Each map entry becomes one percent-encoded query pair:
      // {"a":"x y"} appends ?a=x%20y.
      HttpUrl.Builder urlBuilder = HttpUrl.parse(type.getUrl()).newBuilder();
      Log.v(TAG, "リクエストボディセット(GET)");
      for (String key : requestBodyForGet.keySet()) {
        urlBuilder.addQueryParameter(key, requestBodyForGet.get(key));
      }

      requestBuilder = new Request.Builder().url(urlBuilder.build());
      Log.v(TAG, "url(作り直し) : " + urlBuilder.toString());
    }

    // ヘッダーセット
    Log.v(TAG, "ヘッダセット");
    // Only header names are logged here; the values are added in the next loop.
    for (String key : header.keySet()) {
      Log.v(TAG, "key:[" + key + "]");
    }
    // addHeader appends rather than replaces, so if the map already holds cache-control, a LOGIN
    // request sends that header twice.
    for (String key : header.keySet()) {
      requestBuilder.addHeader(key, header.get(key));
    }

    if (requestBodyForPost != null) {
      Log.v(TAG, "リクエストボディセット(POST)");
      requestBuilder.post(requestBodyForPost);
    }

    // For LOGIN, redirects are not followed, so a 3xx reaches the isRedirect check below instead
    // of being chased. The new client also replaces the one built above.
    if (type == FuncType.LOGIN) {
      requestBuilder.addHeader("cache-control", "no-cache");
      client = new OkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build();
    }

    // delete() replaces whatever method the builder had, so LOGOUT and SP_LINK_WITHDRAW always go
    // out as DELETE. Their constructors set no POST body. All other types stay GET unless a POST
    // body was set above.
    Request request = (type == FuncType.LOGOUT || type == FuncType.SP_LINK_WITHDRAW) ? requestBuilder.delete().build() : requestBuilder.build();
    Response response;

    try {
      // Вызов API
      response = client.newCall(request).execute();
      // The status is later passed to callbacks as text, so 200 becomes "200".
      int statusCode = response.code();
      Log.v(TAG, "status code : " + statusCode);

      // 返却値
      Map<String, Object> map;

      // 向こうから返って来るmessage
      String message = null;

      // 向こうから返って来るcode
      String resultCode = null;

      boolean errorFlg = false;
      LoginRequestException loginRequestException = null;

      // With redirects off, every LOGIN 3xx ends here: the Location header is logged, and only a
      // page URL task gets it through its callback. Other types keep OkHttp's default of
      // following redirects, so a redirect seen here for them is one the client did not follow.
      if (response.isRedirect()) {
        Log.d(TAG, "レスポンスはリダイレクトです");
        Log.d(TAG, "Location : " + response.header("Location"));
        // Получить URL страницы: the page URL is where the redirect goes.
        if (callback_getUrlPage != null) {
          callback_getUrlPage.onAsyncFunctionFinished(statusCode + "", response.header("Location"), null, null);
        }
        response.close();
        return null;

      } else {
        Log.d(TAG, "通常のレスポンス");

        // SET_COOKIE skips JSON parsing and the status check. The raw body goes to the callback
        // whatever the status, and the other three arguments are always null.
        if (type == FuncType.SET_COOKIE) {
          String body = response.body().string();

          Log.d(TAG, "body : " + body);

          Log.d(TAG, "Cookie設定 処理開始");

          // Параметр 1 : Response body
          callback_set_cookie.onAsyncFunctionFinished(body, null, null, null);

          return null;

        } else {
          // JSONからJavaオブジェクトに変換
          if (type == FuncType.GET_USER_INFO && statusCode != 200) {
            map = null;
            response.close();

          } else {
            // Every type except SET_COOKIE and a non-200 GET_USER_INFO parses the body as a JSON
            // object, whatever the status. An empty or non-JSON body makes Jackson throw an
            // IOException subtype. That lands in the outer IOException catch, not the inner
            // Exception handler, so the callback then gets no status and no message.
            map = mapper.readValue(response.body().byteStream(), Map.class);
          }
        }

        // ========== ここから(ログ出力)
        if (map != null) {
          for (String key : map.keySet()) {
            Log.v(TAG, "key:[" + key + "]");
          }

        } else {
          Log.v(TAG, "mapはnullです");
        }
        // ========== ここまで(ログ出力)

        if (map != null) {
          // レスポンスからcodeを取得
          if (map.get(KEY_RESPONSE_CODE) == null) {
            resultCode = null;

          } else {
            // The code is kept as text after toString, so only a JSON string "00000" passes the
            // check below. A numeric 0 becomes "0" and does not match.
            resultCode = Objects.requireNonNull(map.get(KEY_RESPONSE_CODE)).toString();

          }

          // レスポンスから message取得
          if (map.get(KEY_RESPONSE_MESSAGE) == null) {
            message = null;

          } else {
            message = Objects.requireNonNull(map.get(KEY_RESPONSE_MESSAGE)).toString();
          }

          // エラーの場合
          if (map.get(KEY_RESPONSE_ERROR_ERROR) != null) {
            errorFlg = true;

            // 向こうから返って来るcode
            String errResultCode = null;

            if (map.get(KEY_RESPONSE_ERROR_ERROR_CODE) != null) {
              errResultCode = Objects.requireNonNull(map.get(KEY_RESPONSE_ERROR_ERROR_CODE)).toString();
            }

            String errDesc = null;
            if (map.get(KEY_RESPONSE_ERROR_ERROR_DESC) != null) {
              errDesc = Objects.requireNonNull(map.get(KEY_RESPONSE_ERROR_ERROR_DESC)).toString();
            }

            if (errResultCode == null) {
              loginRequestException = new LoginRequestException(resultCode, errDesc);

            } else {
              loginRequestException = new LoginRequestException(errResultCode, errDesc);

            }
          }

        }

        // Получить URL страницы: that constructor takes any type, so its callback is served first.
        if (callback_getUrlPage != null) {
          // Параметр 1 : HTTPステータスコード
          // Параметр 2 : URL
          // Параметр 3 : Response message
          // Параметр 4 : LoginRequestException
          Object url = map != null ? map.get(KEY_RESPONSE_URL) : null;
          callback_getUrlPage.onAsyncFunctionFinished(statusCode + "", url != null ? url.toString() : null, message, loginRequestException);
          return null;
        }

        // 通信結果に異常があるかどうかチェック
        if (!("00000".equals(resultCode) || statusCode == 200)
                && (type != FuncType.GET_OT || map.get(KEY_ONETIME_TOKEN) == null)
        ) {
          Log.v(TAG, "異常ルート：codeが00000でない（" + resultCode + "）または" + "ステータスコードが200でない（" + statusCode + "）");

          // GetTokenまたはTokenExchangeの場合
          if (type == FuncType.GET_TOKEN || type == FuncType.TOKEN_EXCHANGE || type == FuncType.REFRESH_TOKEN) {
            // Параметр 1 : Access token
            // Параметр 2 : Refresh Token
            // Параметр 3 : код устройства
            // Параметр 4 : OpenidConnect дополнительная информация (id_token)
            // Параметр 5 : HTTPステータスコード
            // Параметр 6 : Response message
            // Параметр 7 : LoginRequestException
            callback_getToken.onAsyncFunctionFinished(null, null, null, null, statusCode + "", message, loginRequestException);
            return null;
          }

          // GetUserInfoの場合
          if (type == FuncType.GET_USER_INFO) {
            // Параметр 1 : JSONテキスト
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            callback_getUserInfo.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
            return null;
          }

          // GetShippingAddressの場合
          if (type == FuncType.GET_SHIPPING_ADDRESS) {
            // Параметр 1 : JSONテキスト
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            loginRequestException = new LoginRequestException(resultCode, LoginRequestService.ERR_MES_00006);
            callback_getShippingAddress.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
            return null;
          }

          // logoutの場合
          if (type == FuncType.LOGOUT) {
            // Параметр 1 : JSONテキスト
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            loginRequestException = new LoginRequestException(resultCode, LoginRequestService.ERR_MES_00006);
            // Logout passes the code value, not JSON text, as its first argument.
            callback_logout.onAsyncFunctionFinished(resultCode, statusCode + "", message, loginRequestException);
            return null;
          }

          // Получить one time token
          if (type == FuncType.GET_OT) {
            // Parameter 1: Code
            // Параметр 2 : OneTime token
            // Parameter 3 : Url for OT
            // Параметр 4 : HTTPステータスコード
            // Параметр 5 : Response message
            // Параметр 6 : LoginRequestException
            loginRequestException = new LoginRequestException(resultCode, LoginRequestService.ERR_MES_00006);
            callback_get_ot.onAsyncFunctionFinished(resultCode, null, null, statusCode + "", message, loginRequestException);
            return null;
          }

          // Получение endpoint
          if (type == FuncType.GET_ENDPOINT) {
            // Eighteen arguments: the fifteen discovery fields, all null, followed by status,
            // message and exception.
            callback_get_endpoint.onAsyncFunctionFinished(
                null, null, null, null,
                null, null, null, null,
                null, null, null,
                null, null, null, null,
                statusCode + "", message, loginRequestException);
            return null;
          }

          // "Получить информацию о пользователе"
          if (type == FuncType.GET_PROFILE) {
            // Параметр 1 : JSONテキスト
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            callback_get_profile.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
            return null;
          }

          // Получение информации о соглашении
          if (type == FuncType.GET_AGREEMENT) {
            // Параметр 1 : JSONテキスト
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            callback_get_agreement.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
            return null;
          }

          // Callback : SP Авторизация
          if (type == FuncType.SP_LINK) {
            // Параметр 1 : Res
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            callback_sp_link.onAsyncFunctionFinished(resultCode, statusCode + "", message, loginRequestException);
            return null;
          }

          // Callback : SP Удаление авторизации
          if (type == FuncType.SP_LINK_WITHDRAW) {
            // Параметр 1 : Res
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            callback_sp_link_withdraw.onAsyncFunctionFinished(resultCode, statusCode + "", message, loginRequestException);
            return null;
          }

          // Callback : Получить ключ данных клиента
          if (type == FuncType.GET_DATAKEY) {
            // Параметр 1 : JSONテキスト
            // Параметр 2 : HTTPステータスコード
            // Параметр 3 : Response message
            // Параметр 4 : LoginRequestException
            callback_get_data_key.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
            return null;
          }

        } else {
          // ステータスコードが200、または、codeが"00000"の場合

          try {
            // GetTokenまたはTokenExchangeの場合
            if (type == FuncType.GET_TOKEN || type == FuncType.TOKEN_EXCHANGE || type == FuncType.REFRESH_TOKEN) {
              Log.d(TAG, "get token または token exchange 処理開始");

              // レスポンスから、Access Token取得
              if (map.get(KEY_RESPONSE_ACCESS_TOKEN) == null || errorFlg) {
                // エラー処理
                Log.v(TAG, "レスポンス分岐1:access_tokenがなくerrorキーがある");
                // Параметр 1 : Access token
                // Параметр 2 : Refresh Token
                // Параметр 3 : код устройства
                // Параметр 4 : OpenidConnect дополнительная информация (id_token)
                // Параметр 5 : HTTPステータスコード
                // Параметр 6 : Response message
                // Параметр 7 : LoginRequestException
                callback_getToken.onAsyncFunctionFinished(null, null, null, null, statusCode + "", message, loginRequestException);

              } else {
                // 正常処理
                if (map.get(KEY_RESPONSE_ACCESS_TOKEN) != null) {
                  Log.v(TAG, "レスポンス分岐2:アクセストークンがある");

                  // Access Tokenを取得
                  StringBuilder accessToken = new StringBuilder();
                  // Each value is turned into text with toString, so a non-string JSON value such
                  // as a number passes in its textual form. Refresh token, device secret and id
                  // token are optional and stay null when absent.
                  accessToken.append(Objects.requireNonNull(map.get(KEY_RESPONSE_ACCESS_TOKEN)).toString());

                  // Refresh Tokenを取得
                  StringBuilder refreshToken = null;
                  if (map.get(KEY_RESPONSE_REFRESH_TOKEN) != null) {
                    refreshToken = new StringBuilder();
                    refreshToken.append(Objects.requireNonNull(map.get(KEY_RESPONSE_REFRESH_TOKEN)).toString());
                  }

                  // Device Secretを取得
                  StringBuilder deviceSecret = null;
                  if (map.get(KEY_RESPONSE_DEVICE_SECRET) != null) {
                    deviceSecret = new StringBuilder();
                    deviceSecret.append(Objects.requireNonNull(map.get(KEY_RESPONSE_DEVICE_SECRET)).toString());
                  }

                  // OpenidConnect 데이터(id_token)를 가져옵니다.
                  StringBuilder idToken = null;
                  if (map.get(KEY_RESPONSE_ID_TOKEN) != null) {
                    idToken = new StringBuilder();
                    idToken.append(Objects.requireNonNull(map.get(KEY_RESPONSE_ID_TOKEN)).toString());
                  }
                  // Параметр 1 : Access token
                  // Параметр 2 : Refresh Token
                  // Параметр 3 : код устройства
                  // Параметр 4 : OpenidConnect дополнительная информация (id_token)
                  // Параметр 5 : HTTPステータスコード
                  // Параметр 6 : Response message
                  // Параметр 7 : LoginRequestException
                  callback_getToken.onAsyncFunctionFinished(accessToken.toString(), refreshToken != null ? refreshToken.toString() : null, deviceSecret != null ? deviceSecret.toString() : null, idToken != null ? idToken.toString() : null, statusCode + "", message, null);
                }
              }

              return null;

            } else if (type == FuncType.GET_USER_INFO) {
              // Возврат информации об участнике
              Log.d(TAG, "会員情報取得 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : JSONテキスト
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_getUserInfo.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // マップ→JSON文字列に変換
              String jsonStr = mapper.writeValueAsString(map);

              // 正常処理
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_getUserInfo.onAsyncFunctionFinished(jsonStr, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.GET_SHIPPING_ADDRESS) {
              // 配送先情報取得
              Log.d(TAG, "配送先一覧取得 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : JSONテキスト
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_getShippingAddress.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // マップ→JSON文字列に変換
              String jsonStr = mapper.writeValueAsString(map);

              // 正常処理
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_getShippingAddress.onAsyncFunctionFinished(jsonStr, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.LOGOUT) {
              // Logout
              Log.d(TAG, "ログアウト 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : JSONテキスト
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_logout.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_logout.onAsyncFunctionFinished(resultCode, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.GET_OT) {
              // ワンタイムトークン作成
              Log.d(TAG, "ワンタイムトークン作成 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : Code
                // Параметр 2 : OneTime token
                // Параметр 3 : Url for OT
                // Параметр 4 : HTTPステータスコード
                // Параметр 5 : Response message
                // Параметр 6 : LoginRequestException
                callback_get_ot.onAsyncFunctionFinished(null, null, null, statusCode + "", message, loginRequestException);
                return null;
              }

              // OneTime Token
              StringBuilder onetimeToken = null;
              // Either value may be missing and is then passed as null. For a non-200 response
              // this branch is reached only when onetime_token is present or the code is "00000".
              if (map.get(KEY_ONETIME_TOKEN) != null) {
                onetimeToken = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_ONETIME_TOKEN)).toString());
              }

              // Redirect URI
              StringBuilder redirectUri = null;
              if (map.get(KEY_REDIRECT_URI) != null) {
                redirectUri = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_REDIRECT_URI)).toString());
              }

              // Параметр 1 : Code
              // Параметр 2 : OneTime token
              // Parameter 3: Url for OT
              // Параметр 4 : HTTPステータスコード
              // Параметр 5 : Response message
              // Параметр 6 : LoginRequestException
              callback_get_ot.onAsyncFunctionFinished(resultCode, onetimeToken != null ? onetimeToken.toString() : null, redirectUri != null ? redirectUri.toString() : null, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.GET_ENDPOINT) {
              // エンドポイント取得
              Log.d(TAG, "エンドポイント取得 処理開始");

              // エラー処理
              if (errorFlg) {
                callback_get_endpoint.onAsyncFunctionFinished(
                    null, null, null, null,
                    null, null, null, null,
                    null, null, null,
                    null, null, null, null,
                    statusCode + "", message, loginRequestException);
                return null;
              }

              // issuer
              StringBuilder issuer = null;
              if (map.get(KEY_ISSUER) != null) {
                issuer = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_ISSUER)).toString());
              }

              // authorization_endpoint
              StringBuilder authEndPoint = null;
              if (map.get(KEY_AUTHORIZATION_ENDPOINT) != null) {
                authEndPoint = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_AUTHORIZATION_ENDPOINT)).toString());
              }

              // authorization_with_registration_endpoint
              StringBuilder authRegEndPoint = null;
              if (map.get(KEY_AUTHORIZATION_WITH_REGISTRATION_ENDPOINT) != null) {
                authRegEndPoint = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_AUTHORIZATION_WITH_REGISTRATION_ENDPOINT)).toString());
              }

              // authorization_with_configuration_endpoint
              StringBuilder authConfEndPoint = null;
              if (map.get(KEY_AUTHORIZATION_WITH_CONFIGURATION_ENDPOINT) != null) {
                authConfEndPoint = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_AUTHORIZATION_WITH_CONFIGURATION_ENDPOINT)).toString());
              }

              // token_endpoint
              StringBuilder tokenEndPoint = null;
              if (map.get(KEY_TOKEN_ENDPOINT) != null) {
                tokenEndPoint = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_TOKEN_ENDPOINT)).toString());
              }

              // userinfo_endpoint
              StringBuilder userInfoEndPoint = null;
              if (map.get(KEY_USERINFO_ENDPOINT) != null) {
                userInfoEndPoint = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_USERINFO_ENDPOINT)).toString());
              }

              // jwks_uri
              StringBuilder jwksUri = null;
              if (map.get(KEY_JWKS_URI) != null) {
                jwksUri = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_JWKS_URI)).toString());
              }

              // end_session_endpoint
              StringBuilder endSsnEndPoint = null;
              if (map.get(KEY_END_SESSION_ENDPOINT) != null) {
                endSsnEndPoint = new StringBuilder().append(Objects.requireNonNull(map.get(KEY_END_SESSION_ENDPOINT)).toString());
              }

              // response_types_supported
              String[] resTypesSupport = null;
              if (map.get(KEY_RESPONSE_TYPES_SUPPORTED) != null) {
                // Jackson delivers JSON arrays as ArrayList, hence the cast. A non-array value
                // throws ClassCastException, and a non-string element throws ArrayStoreException
                // when copied into the String array. Both are caught by the Exception handler
                // below and reported with the INITIALIZE api type.
                resTypesSupport = ((ArrayList<String>) map.get(KEY_RESPONSE_TYPES_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_RESPONSE_TYPES_SUPPORTED)).size()]);
              }

              // subject_types_supported
              String[] subTypesSupport = null;
              if (map.get(KEY_SUBJECT_TYPES_SUPPORTED) != null) {
                subTypesSupport = ((ArrayList<String>) map.get(KEY_SUBJECT_TYPES_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_SUBJECT_TYPES_SUPPORTED)).size()]);
              }

              // id_token_signing_alg_values_supported
              String[] idtknAlgSupport = null;
              if (map.get(KEY_ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED) != null) {
                idtknAlgSupport = ((ArrayList<String>) map.get(KEY_ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED)).size()]);
              }

              // scopes_supported
              String[] sopeSupport = null;
              if (map.get(KEY_SCOPES_SUPPORTED) != null) {
                sopeSupport = ((ArrayList<String>) map.get(KEY_SCOPES_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_SCOPES_SUPPORTED)).size()]);
              }

              // claims_supported
              String[] claimSupport = null;
              if (map.get(KEY_CLAIMS_SUPPORTED) != null) {
                claimSupport = ((ArrayList<String>) map.get(KEY_CLAIMS_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_CLAIMS_SUPPORTED)).size()]);
              }

              // token_endpoint_auth_methods_supported
              String[] teaMethSupport = null;
              if (map.get(KEY_TOKEN_ENDPOINT_AUTH_METHODS_SUPPORTED) != null) {
                teaMethSupport = ((ArrayList<String>) map.get(KEY_TOKEN_ENDPOINT_AUTH_METHODS_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_TOKEN_ENDPOINT_AUTH_METHODS_SUPPORTED)).size()]);
              }

              // code_challenge_methods_supported
              String[] cdChlnMethSupport = null;
              if (map.get(KEY_CODE_CHALLENGE_METHODS_SUPPORTED) != null) {
                cdChlnMethSupport = ((ArrayList<String>) map.get(KEY_CODE_CHALLENGE_METHODS_SUPPORTED)).toArray(new String[((ArrayList<String>) map.get(KEY_CODE_CHALLENGE_METHODS_SUPPORTED)).size()]);
              }

              // Параметр 1 : issuer
              // Параметр 2 : authorization_endpoint
              // Параметр 3 : authorization_with_registration_endpoint
              // Параметр 4 : authorization_with_configuration_endpoint
              // Параметр 5 : token_endpoint
              // Параметр 6 : userinfo_endpoint
              // Параметр 7 : jwks_uri
              // Параметр 8 : end_session_endpoint
              // Параметр 9 : response_types_supported
              // Параметр 10: subject_types_supported
              // Параметр 11: id_token_signing_alg_values_supported
              // Параметр 12: scopes_supported
              // Параметр 13: claims_supported
              // Параметр 14: token_endpoint_auth_methods_supported
              // Параметр 15: code_challenge_methods_supported
              // Параметр 16: HTTPステータスコード
              // Параметр 17: Response message
              // Параметр 18: LoginRequestException
              callback_get_endpoint.onAsyncFunctionFinished(
                  issuer != null ? issuer.toString() : null,
                  authEndPoint != null ? authEndPoint.toString() : null,
                  authRegEndPoint != null ? authRegEndPoint.toString() : null,
                  authConfEndPoint != null ? authConfEndPoint.toString() : null,
                  tokenEndPoint != null ? tokenEndPoint.toString() : null,
                  userInfoEndPoint != null ? userInfoEndPoint.toString() : null,
                  jwksUri != null ? jwksUri.toString() : null,
                  endSsnEndPoint != null ? endSsnEndPoint.toString() : null,
                  resTypesSupport,
                  subTypesSupport,
                  idtknAlgSupport,
                  sopeSupport,
                  claimSupport,
                  teaMethSupport,
                  cdChlnMethSupport,
                  statusCode + "", message, null);
              return null;

            } else if (type == FuncType.GET_PROFILE) {
              // Возврат информации об участнике
              Log.d(TAG, "会員情報取得（画面用） 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : JSONテキスト
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_get_profile.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // マップ→JSON文字列に変換
              String jsonStr = mapper.writeValueAsString(map);

              // 正常処理
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_get_profile.onAsyncFunctionFinished(jsonStr, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.GET_AGREEMENT) {
              // Получить информацию о соглашении
              Log.d(TAG, "規約情報取得 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : JSONテキスト
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_get_agreement.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // マップ→JSON文字列に変換
              String jsonStr = mapper.writeValueAsString(map);

              // 正常処理
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_get_agreement.onAsyncFunctionFinished(jsonStr, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.SP_LINK) {
              // SP Связывание Регистрация
              Log.d(TAG, "SP連携登録 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : Res
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_sp_link.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // 正常処理
              // Параметр 1 : Res
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_sp_link.onAsyncFunctionFinished(resultCode, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.SP_LINK_WITHDRAW) {
              // SP Привязка Удаление
              Log.d(TAG, "SP紐づけ解除 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : Res
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_sp_link_withdraw.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // 正常処理
              // Параметр 1 : Res
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_sp_link_withdraw.onAsyncFunctionFinished(resultCode, statusCode + "", message, null);
              return null;

            } else if (type == FuncType.GET_DATAKEY) {
              // Получить ключ данных клиента
              Log.d(TAG, "クライアント会員情報キー取得 処理開始");

              // エラー処理
              if (errorFlg) {
                // Параметр 1 : JSONテキスト
                // Параметр 2 : HTTPステータスコード
                // Параметр 3 : Response message
                // Параметр 4 : LoginRequestException
                callback_get_data_key.onAsyncFunctionFinished(null, statusCode + "", message, loginRequestException);
                return null;
              }

              // マップ→JSON文字列に変換
              String jsonStr = mapper.writeValueAsString(map);

              // 正常処理
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_get_data_key.onAsyncFunctionFinished(jsonStr, statusCode + "", message, null);
              return null;
            }

          } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "エラーメッセージ：" + e.getMessage());

            // The error code is the failing call's own constant with error type "99".
            CustomErrorCode code = CustomErrorCode.LOGIN;

            // GetToken
            if (type == FuncType.GET_TOKEN) {
              code = CustomErrorCode.LOGIN_GETTOKEN;
              code.setErrorType("99");
              // Only the code is given here, not e.getMessage(). The original exception is kept as
              // the cause.
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : Access token
              // Параметр 2 : Refresh Token
              // Параметр 3 : код устройства
              // Параметр 4 : OpenidConnect дополнительная информация (id_token)
              // Параметр 5 : HTTPステータスコード
              // Параметр 6 : Response message
              // Параметр 7 : LoginRequestException
              callback_getToken.onAsyncFunctionFinished(null, null, null, null, statusCode + "", message, lre);

              // TokenExchange
            } else if (type == FuncType.TOKEN_EXCHANGE) {
              code = CustomErrorCode.LOGIN_TOKENEXCHANGE;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : Access token
              // Параметр 2 : Refresh Token
              // Параметр 3 : код устройства
              // Параметр 4 : OpenidConnect дополнительная информация (id_token)
              // Параметр 5 : HTTPステータスコード
              // Параметр 6 : Response message
              // Параметр 7 : LoginRequestException
              callback_getToken.onAsyncFunctionFinished(null, null, null, null, statusCode + "", message, lre);

              // RefreshToken
            } else if (type == FuncType.REFRESH_TOKEN) {
              code = CustomErrorCode.LOGIN_REFRESHTOKEN;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : Access token
              // Параметр 2 : Refresh Token
              // Параметр 3 : код устройства
              // Параметр 4 : OpenidConnect дополнительная информация (id_token)
              // Параметр 5 : HTTPステータスコード
              // Параметр 6 : Response message
              // Параметр 7 : LoginRequestException
              callback_getToken.onAsyncFunctionFinished(null, null, null, null, statusCode + "", message, lre);

              // GetUserInfo
            } else if (type == FuncType.GET_USER_INFO) {
              code = CustomErrorCode.GETUSERINFO;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_getUserInfo.onAsyncFunctionFinished(null, statusCode + "", message, lre);

              // GetShippingAddress
            } else if (type == FuncType.GET_SHIPPING_ADDRESS) {
              code = CustomErrorCode.GETSHIPPINGADDRESS;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_getShippingAddress.onAsyncFunctionFinished(null, statusCode + "", message, lre);

              // Logout
            } else if (type == FuncType.LOGOUT) {
              code = CustomErrorCode.LOGOUT;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_logout.onAsyncFunctionFinished(null, statusCode + "", message, lre);

              // Mypage
            } else if (type == FuncType.GET_OT) {
              code = CustomErrorCode.SHOWMYPAGE;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : Code
              // Параметр 2 : OneTime token
              // Parameter 3: Url for OT
              // Параметр 4 : HTTPステータスコード
              // Параметр 5 : Response message
              // Параметр 6 : LoginRequestException
              callback_get_ot.onAsyncFunctionFinished(null, null, null, statusCode + "", message, lre);

            } else if (type == FuncType.GET_ENDPOINT) {
              code = CustomErrorCode.INITIALIZE;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : issuer
              // Параметр 2 : authorization_endpoint
              // Параметр 3 : authorization_with_registration_endpoint
              // Параметр 4 : authorization_with_configuration_endpoint
              // Параметр 5 : token_endpoint
              // Параметр 6 : userinfo_endpoint
              // Параметр 7 : jwks_uri
              // Параметр 8 : end_session_endpoint
              // Параметр 9 : response_types_supported
              // Параметр 10: subject_types_supported
              // Параметр 11: id_token_signing_alg_values_supported
              // Параметр 12: scopes_supported
              // Параметр 13: claims_supported
              // Параметр 14: token_endpoint_auth_methods_supported
              // Параметр 15: code_challenge_methods_supported
              // Параметр 16: HTTPステータスコード
              // Параметр 17: Response message
              // Параметр 18: LoginRequestException
              callback_get_endpoint.onAsyncFunctionFinished(
                  null, null, null,
                  null, null, null,
                  null, null, null,
                  null, null, null,
                  null, null, null,
                  statusCode + "", message, lre
              );

            } else if (type == FuncType.GET_PROFILE) {
              code = CustomErrorCode.LOGIN_AGREEMENT;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_get_profile.onAsyncFunctionFinished(null, statusCode + "", message, lre);

            } else if (type == FuncType.GET_AGREEMENT) {
              code = CustomErrorCode.LOGIN_AGREEMENT;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_get_agreement.onAsyncFunctionFinished(null, statusCode + "", message, lre);

            } else if (type == FuncType.SP_LINK) {
              code = CustomErrorCode.LOGIN_AGREEMENT;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : Res
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_sp_link.onAsyncFunctionFinished(null, statusCode + "", message, lre);

            } else if (type == FuncType.SP_LINK_WITHDRAW) {
              code = CustomErrorCode.SP_LINK_WITHDRAW;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : Res
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_sp_link_withdraw.onAsyncFunctionFinished(null, statusCode + "", message, lre);

            } else if (type == FuncType.GET_DATAKEY) {
              code = CustomErrorCode.LOGIN_AGREEMENT;
              code.setErrorType("99");
              LoginRequestException lre = new LoginRequestException(code.getErrorCode());
              lre.initCause(e);
              // Параметр 1 : JSONテキスト
              // Параметр 2 : HTTPステータスコード
              // Параметр 3 : Response message
              // Параметр 4 : LoginRequestException
              callback_get_data_key.onAsyncFunctionFinished(null, statusCode + "", message, lre);

            }

            return null;
          }

          // Reached only by a type with no case in the success branch, such as LOGIN; no callback
          // is called.
          return null;

        }

        // Types with no case in the failure branch, such as LOGIN, reach this return without any
        // callback.
        return null;

      }

    } catch (IOException e) {
      e.printStackTrace();

      CustomErrorCode code = CustomErrorCode.LOGIN;
      Log.d(TAG, "エラーメッセージ：" + e.getMessage());

      // Получить URL страницы (any type)
      if (callback_getUrlPage != null) {
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : HTTPステータスコード
        // Параметр 2 : URL
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_getUrlPage.onAsyncFunctionFinished(null, null, null, lre);

        // GetToken
      } else if (type == FuncType.GET_TOKEN) {
        code = CustomErrorCode.LOGIN_GETTOKEN;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : Access token
        // Параметр 2 : Refresh Token
        // Параметр 3 : код устройства
        // Параметр 4 : OpenidConnect дополнительная информация (id_token)
        // Параметр 5 : HTTPステータスコード
        // Параметр 6 : Response message
        // Параметр 7 : LoginRequestException
        callback_getToken.onAsyncFunctionFinished(null, null, null, null, null, null, lre);

        // TokenExchange
      } else if (type == FuncType.TOKEN_EXCHANGE) {
        code = CustomErrorCode.LOGIN_TOKENEXCHANGE;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : Access token
        // Параметр 2 : Refresh Token
        // Параметр 3 : код устройства
        // Параметр 4 : OpenidConnect дополнительная информация (id_token)
        // Параметр 5 : HTTPステータスコード
        // Параметр 6 : Response message
        // Параметр 7 : LoginRequestException
        callback_getToken.onAsyncFunctionFinished(null, null, null, null, null, null, lre);

        // RefreshToken
      } else if (type == FuncType.REFRESH_TOKEN) {
        code = CustomErrorCode.LOGIN_REFRESHTOKEN;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : Access token
        // Параметр 2 : Refresh Token
        // Параметр 3 : код устройства
        // Параметр 4 : OpenidConnect дополнительная информация (id_token)
        // Параметр 5 : HTTPステータスコード
        // Параметр 6 : Response message
        // Параметр 7 : LoginRequestException
        callback_getToken.onAsyncFunctionFinished(null, null, null, null, null, null, lre);

        // GetUserInfo
      } else if (type == FuncType.GET_USER_INFO) {
        code = CustomErrorCode.GETUSERINFO;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : JSONテキスト
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_getUserInfo.onAsyncFunctionFinished(null, null, null, lre);

        // GetShippingAddress
      } else if (type == FuncType.GET_SHIPPING_ADDRESS) {
        code = CustomErrorCode.GETSHIPPINGADDRESS;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : JSONテキスト
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_getShippingAddress.onAsyncFunctionFinished(null, null, null, lre);

        // Login
      } else if (type == FuncType.LOGIN) {
        code = CustomErrorCode.LOGIN;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // A LOGIN task of the page URL constructor reports through that callback above. A normal
        // LOGIN response of another constructor ends without one.
        callback_login.onAsyncFunctionFinished(null, null, null, null, lre);

        // Logout
      } else if (type == FuncType.LOGOUT) {
        code = CustomErrorCode.LOGOUT;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : JSONテキスト
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_logout.onAsyncFunctionFinished(null, null, null, lre);

        // GetOT(Mypage)
      } else if (type == FuncType.GET_OT) {
        code = CustomErrorCode.SHOWMYPAGE;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : Code
        // Параметр 2 : OneTime token
        // Параметр 3 : Url for OT
        // Параметр 4 : HTTPステータスコード
        // Параметр 5 : Response message
        // Параметр 6 : LoginRequestException
        callback_get_ot.onAsyncFunctionFinished(null, null, null, null, null, lre);

        // Get Endpoint
      } else if (type == FuncType.GET_ENDPOINT) {
        code = CustomErrorCode.INITIALIZE;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : issuer
        // Параметр 2 : authorization_endpoint
        // Параметр 3 : authorization_with_registration_endpoint
        // Параметр 4 : authorization_with_configuration_endpoint
        // Параметр 5 : token_endpoint
        // Параметр 6 : userinfo_endpoint
        // Параметр 7 : jwks_uri
        // Параметр 8 : end_session_endpoint
        // Параметр 9 : response_types_supported
        // Параметр 10: subject_types_supported
        // Параметр 11: id_token_signing_alg_values_supported
        // Параметр 12: scopes_supported
        // Параметр 13: claims_supported
        // Параметр 14: token_endpoint_auth_methods_supported
        // Параметр 15: code_challenge_methods_supported
        // Параметр 16: HTTPステータスコード
        // Параметр 17: Response message
        // Параметр 18: LoginRequestException
        callback_get_endpoint.onAsyncFunctionFinished(
            null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, lre
        );

        // "Получить информацию о пользователе"
      } else if (type == FuncType.GET_PROFILE) {
        code = CustomErrorCode.LOGIN_AGREEMENT;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : JSONテキスト
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_get_profile.onAsyncFunctionFinished(null, null, null, lre);

        // Получить информацию о соглашении
      } else if (type == FuncType.GET_AGREEMENT) {
        code = CustomErrorCode.LOGIN_AGREEMENT;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : JSONテキスト
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_get_agreement.onAsyncFunctionFinished(null, null, null, lre);

        // SP Link
      } else if (type == FuncType.SP_LINK) {
        code = CustomErrorCode.LOGIN_AGREEMENT;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : Res
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_sp_link.onAsyncFunctionFinished(null, null, null, lre);

        // SP_Link withdraw
      } else if (type == FuncType.SP_LINK_WITHDRAW) {
        code = CustomErrorCode.SP_LINK_WITHDRAW;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : Res
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_sp_link_withdraw.onAsyncFunctionFinished(null, null, null, lre);

        // Получение ключа данных клиента
      } else if (type == FuncType.GET_DATAKEY) {
        code = CustomErrorCode.LOGIN_AGREEMENT;
        code.setErrorType("99");
        LoginRequestException lre = new LoginRequestException(code.getErrorCode(), e.getMessage());
        lre.initCause(e);
        // Параметр 1 : JSONテキスト
        // Параметр 2 : HTTPステータスコード
        // Параметр 3 : Response message
        // Параметр 4 : LoginRequestException
        callback_get_data_key.onAsyncFunctionFinished(null, null, null, lre);

      }

      return null;
    }
  }

}
