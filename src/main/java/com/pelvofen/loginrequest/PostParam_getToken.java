/*
 * Collects OAuth 2.0 token-request parameters for three grant kinds (authorization code, refresh
 * token, token exchange) and converts them into an OkHttp form body. Each constructor fills only
 * the fields of its grant and leaves the rest null. code_verifier is set afterwards through its
 * setter. toFormBody then adds every field that is non-null and non-empty in a fixed order, so
 * unused fields never appear as empty keys.
 */
package com.pelvofen.loginrequest;

import okhttp3.FormBody;

/**
 * トークン取得用のリクエストパラメータクラス
 */
public class PostParam_getToken {
    // 必須項目
    private String grant_type;
    private String client_id;
    private String client_secret;

    // Authorization Codeのみ
    private String code_verifier;
    private String redirect_uri;
    private String code;

    // Refresh Tokenのみ
    private String refresh_token;

    // Token Exchangeのみ
    private String audience;
    private String subject_token;
    private String subject_token_type;
    private String actor_token;
    private String actor_token_type;

    /**  Authorization Code用コンストラクタ  */
    public PostParam_getToken(String grant_type, String client_id, String client_secret, String redirect_uri, String code) {
        this.grant_type = grant_type;
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.redirect_uri = redirect_uri;
        this.code = code;
    }

    /**
     * May be called after any constructor; an empty value is still omitted by toFormBody.
     */
    public void setCode_verifier(String code_verifier)
    {
        this.code_verifier = code_verifier;
    }

    /**  Refresh Token用コンストラクタ  */
    public PostParam_getToken(String grant_type, String client_id, String client_secret, String refresh_token) {
        this.grant_type = grant_type;
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.refresh_token = refresh_token;
    }

    /**  Token Exchange用コンストラクタ  */
    public PostParam_getToken(String grant_type, String client_id, String client_secret,
                              String audience, String subject_token, String subject_token_type,
                              String actor_token, String actor_token_type) {
        this.grant_type = grant_type;
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.audience = audience;
        this.subject_token = subject_token;
        this.subject_token_type = subject_token_type;
        this.actor_token = actor_token;
        this.actor_token_type = actor_token_type;
    }

    /**  grant_typeとrefresh_tokenのみを指定するコンストラクタ  */
    public PostParam_getToken(String grant_type, String refresh_token) {
        this.grant_type = grant_type;
        this.refresh_token = refresh_token;
    }

    public String getGrant_type() {
        return this.grant_type;
    }

    public String getClient_id() {
        return this.client_id;
    }

    public String getClient_secret() {
        return this.client_secret;
    }

    public String getCode_verifier() {
        return this.code_verifier;
    }

    public String getRedirect_uri() {
        return this.redirect_uri;
    }

    public String getCode() {
        return this.code;
    }

    public String getRefresh_token() {
        return this.refresh_token;
    }

    public String getAudience() {
        return this.audience;
    }

    public String getSubject_token() {
        return this.subject_token;
    }

    public String getSubject_token_type() {
        return this.subject_token_type;
    }

    public String getActor_token() {
        return this.actor_token;
    }

    public String getActor_token_type() {
        return this.actor_token_type;
    }

    /**
     * リクエストパラメータをFormBodyへ変換
     */
    public FormBody toFormBody() {
        // FormBody encodes names and values as application/x-www-form-urlencoded in the order they
        // are added.
        FormBody.Builder builder = new FormBody.Builder();

        // 必須項目
        if (this.grant_type != null && !this.grant_type.isEmpty()) {
            // Example: new PostParam_getToken("refresh_token", "r1") yields the body
            // grant_type=refresh_token&refresh_token=r1, since every other field is null.
            builder.add("grant_type", this.grant_type);
        }
        if (this.client_id != null && !this.client_id.isEmpty()) {
            builder.add("client_id", this.client_id);
        }
        // Although grouped as required, a null or empty client_id or client_secret is simply
        // skipped; nothing here rejects it.
        if (this.client_secret != null && !this.client_secret.isEmpty()) {
            builder.add("client_secret", this.client_secret);
        }

        // 任意項目
        if (this.code_verifier != null && !this.code_verifier.isEmpty()) {
            builder.add("code_verifier", this.code_verifier);
        }
        if (this.redirect_uri != null && !this.redirect_uri.isEmpty()) {
            builder.add("redirect_uri", this.redirect_uri);
        }
        if (this.code != null && !this.code.isEmpty()) {
            builder.add("code", this.code);
        }
        if (this.refresh_token != null && !this.refresh_token.isEmpty()) {
            builder.add("refresh_token", this.refresh_token);
        }
        if (this.audience != null && !this.audience.isEmpty()) {
            builder.add("audience", this.audience);
        }
        if (this.subject_token != null && !this.subject_token.isEmpty()) {
            builder.add("subject_token", this.subject_token);
        }
        if (this.subject_token_type != null && !this.subject_token_type.isEmpty()) {
            builder.add("subject_token_type", this.subject_token_type);
        }
        if (this.actor_token != null && !this.actor_token.isEmpty()) {
            builder.add("actor_token", this.actor_token);
        }
        if (this.actor_token_type != null && !this.actor_token_type.isEmpty()) {
            builder.add("actor_token_type", this.actor_token_type);
        }

        // With no fields set, this returns an empty body.
        return builder.build();
    }
}
