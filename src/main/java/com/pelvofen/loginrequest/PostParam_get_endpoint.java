/*
 * Wraps a single optional flow_type value and converts it into an OkHttp form body.
 */
package com.pelvofen.loginrequest;

import okhttp3.FormBody;

/**
 * エンドポイント取得用のリクエストパラメータクラス
 */
public class PostParam_get_endpoint {

    // 任意項目
    String flow_type;

    /**
     * コンストラクタ
     * @param flow_type
     */
    public PostParam_get_endpoint(String flow_type) {
        this.flow_type = flow_type;
    }

    /**
     * リクエストパラメータをFormBodyへ変換
     */
    public FormBody toFormBody() {
        FormBody.Builder builder = new FormBody.Builder();

        // 任意項目
        if (this.flow_type != null && !this.flow_type.isEmpty()) {
            // A null or empty flow_type gives a body with no fields.
            builder.add("flow_type", this.flow_type);
        }

        return builder.build();
    }
}
