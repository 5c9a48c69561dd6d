/*
 * Holds redirect_uri and id_token_hint and converts them into an OkHttp form body, adding each
 * only when it is non-null and non-empty.
 */
package com.pelvofen.loginrequest;

import okhttp3.FormBody;

/**
 * リクエストパラメータクラス（redirect_uri, id_token_hint）
 */
public class PostParam_get_ot {

    // 任意項目
    String redirect_uri;
    String id_token_hint;

    /**
     * コンストラクタ
     * @param redirect_uri
     * @param id_token_hint
     */
    public PostParam_get_ot(String redirect_uri, String id_token_hint) {
        this.redirect_uri = redirect_uri;
        this.id_token_hint = id_token_hint;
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
        if (this.id_token_hint != null && !this.id_token_hint.isEmpty()) {
            builder.add("id_token_hint", this.id_token_hint);
        }

        return builder.build();
    }
}
