/*
 * Wraps an optional redirect_uri and converts it into an OkHttp form body.
 */
package com.pelvofen.loginrequest;

import okhttp3.FormBody;

/**
 * Cookie設定用のリクエストパラメータクラス
 */
public class PostParam_set_cookie {

    // 任意項目
    String redirect_uri;

    /**
     * コンストラクタ
     * @param redirect_uri
     */
    public PostParam_set_cookie(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    /**
     * リクエストパラメータをFormBodyへ変換
     */
    public FormBody toFormBody() {
        FormBody.Builder builder = new FormBody.Builder();

        // 任意項目
        if (this.redirect_uri != null && !this.redirect_uri.isEmpty()) {
            builder.add("redirect_uri", this.redirect_uri);
        }

        // Returns an empty body when redirect_uri is null or empty.
        return builder.build();
    }
}
