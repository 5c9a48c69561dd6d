/*
 * Wraps user_info_key and converts it into an OkHttp form body with that single field.
 */
package com.pelvofen.loginrequest;

import okhttp3.FormBody;

/**
 * プロフィール取得用のリクエストパラメータクラス
 */
public class PostParam_get_profile {

    // 必須項目
    String user_info_key;

    /**
     * コンストラクタ
     * @param user_info_key
     */
    public PostParam_get_profile(String user_info_key) {
        this.user_info_key = user_info_key;
    }

    /**
     * リクエストパラメータをFormBodyへ変換
     */
    public FormBody toFormBody() {
        // A null or empty user_info_key is skipped without error, leaving an empty body even
        // though the field is marked required.
        FormBody.Builder builder = new FormBody.Builder();

        // 必須項目
        if (this.user_info_key != null && !this.user_info_key.isEmpty()) {
            builder.add("user_info_key", this.user_info_key);
        }

        return builder.build();
    }
}
