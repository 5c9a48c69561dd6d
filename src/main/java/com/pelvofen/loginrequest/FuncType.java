/*
 * Each constant describes one server call or page: a base endpoint URL and a base redirect URI
 * fixed at construction, plus optional query values set through setters. getRedirect_uri turns the
 * redirect URI into a full URL. It adds cid whenever a client ID is set and, for the page-display
 * constants, the subset of page options that constant accepts. Enum constants are single shared
 * instances, so values set for one call stay on the constant until overwritten. Callers must
 * therefore set every field they rely on before reading the URL.
 */
package com.pelvofen.loginrequest;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.HttpUrl;

public enum FuncType {
    /**
     * Constants with an empty redirect URI need setRedirect_uri before getRedirect_uri, since an
     * empty string can't be parsed into a URL there.
     */
    LOGIN("",""),
    GET_TOKEN("",""),
    TOKEN_EXCHANGE("",""),
    REFRESH_TOKEN("",""),
    GET_USER_INFO("",""),
    GET_SHIPPING_ADDRESS(LoginRequestService.URL_GET_SHIPPING_ADDRESS,""),
    /**
     * Page constants append their own path to the shared redirect base, such as /mypage or
     * /edit/password.
     */
    GET_URL_SHOW_MY_PAGE("",LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/mypage"),
    GET_URL_SHOW_RESET_PASSWORD("",LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/edit/password"),
    GET_URL_SHOW_MEMBER_INFO("",LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/edit/baseinfo"),
    GET_URL_SHOW_WAON_POINT("",LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/point"),
    GET_URL_ANY_PAGE("",""),
    LOGOUT(LoginRequestService.URL_LOGOUT,""),
    GET_OT(LoginRequestService.URL_GET_OT,""),
    SET_COOKIE("",""),
    GET_ENDPOINT(LoginRequestService.URL_CONFIGURATION_ENDPOINT,""),
    GET_PROFILE("",""),
    GET_AGREEMENT("",""),
    GET_URL_SHOW_AGREEMENT("",LoginRequestService.PARAM_VALUE_SET_COOKIE_REDIRECT_URL + "/auth/term"),
    SP_LINK(LoginRequestService.URL_SP_LINK,""),
    /**
     * SP_LINK and SP_LINK_WITHDRAW share one endpoint URL and differ only in which constant the
     * caller picks.
     */
    SP_LINK_WITHDRAW(LoginRequestService.URL_SP_LINK,""),
    GET_DATAKEY("","");


    /**
     * Optional per-call values; a null or empty one is left out of the generated query string.
     */
    private String cancel_url;
    private String cancel_button_title;
    private String redirect_url;
    private String redirect_button_title;
    /**
     * Request endpoint; setUrl overwrites the constructor value for all later users of this
     * constant.
     */
    private String url;
    /**
     * Base URL for getRedirect_uri; query parameters are added to a copy, so this stays unchanged
     * between calls.
     */
    private String redirect_uri;
    private String reference;
    private String clientId;
    private String auth_type;
    private String skip_comp;
    private String onetime_token;
    private String isMerge;
    private String direct;

    //コンストラクタ
    FuncType(String endpoint_url, String redirect_uri){
        this.url = endpoint_url;
        this.redirect_uri = redirect_uri;
    }

    public void setRedirect_uri(String redirect_uri){
        this.redirect_uri = redirect_uri;
    }
    public void setClientId(String clientId){
        this.clientId = clientId;
    }

    public void setCancel_url(String cancel_url){
        this.cancel_url = cancel_url;
    }
    public void setCancel_button_title(String cancel_button_title){
        this.cancel_button_title = cancel_button_title;
    }
    public void setRedirect_url(String redirect_url){
        this.redirect_url = redirect_url;
    }
    public void setRedirect_button_title(String redirect_button_title){
        this.redirect_button_title = redirect_button_title;
    }
    public void setSkip_comp(String skip_comp){ this.skip_comp = skip_comp; }
    public void setReference(String reference){ this.reference = reference; }

    public void setOnetime_token(String onetime_token){ this.onetime_token = onetime_token; }

    public void setUrl(String url){ this.url = url;}
    public String getUrl(){ return this.url;}

    public String getAuth_type() {
        return auth_type;
    }

    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }

    public void setDirect(String direct) {this.direct = direct;}
    public void setIsMerge(String isMerge) {this.isMerge = isMerge;}


    /**
     * Collects the set, non-empty options into a map, then adds them as query parameters to a
     * builder parsed from redirect_uri.
     */
    public String getRedirect_uri() {
        // HashMap has no fixed iteration order, so the order of parameters in the built URL is
        // unspecified.
        Map<String,String> maps = new HashMap<>();

        // cid is added for every constant, including those with no page options.
        if(Objects.nonNull(this.clientId) && !this.clientId.isEmpty()){
            maps.put("cid", this.clientId);
        }
        //画面生成で、表示するためのリクエストパラメータを設定
        if(this == GET_URL_SHOW_MY_PAGE){
            if(Objects.nonNull(this.cancel_url) && !this.cancel_url.isEmpty()){
                maps.put("cancel_url", this.cancel_url);
            }
            if(Objects.nonNull(this.cancel_button_title) && !this.cancel_button_title.isEmpty()){
                maps.put("cancel_button_title", this.cancel_button_title);
            }
        }else if(this == GET_URL_SHOW_RESET_PASSWORD){
            if(Objects.nonNull(this.cancel_url) && !this.cancel_url.isEmpty()){
                maps.put("cancel_url", this.cancel_url);
            }
            if(Objects.nonNull(this.cancel_button_title) && !this.cancel_button_title.isEmpty()){
                maps.put("cancel_button_title", this.cancel_button_title);
            }
            if(Objects.nonNull(this.redirect_url) && !this.redirect_url.isEmpty()){
                maps.put("redirect_url", this.redirect_url);
            }
            if(Objects.nonNull(this.redirect_button_title) && !this.redirect_button_title.isEmpty()){
                maps.put("redirect_button_title", this.redirect_button_title);
            }
            if(Objects.nonNull(this.skip_comp) && !this.skip_comp.isEmpty()){
                maps.put("skip_comp", this.skip_comp);
            }
            if(Objects.nonNull(this.auth_type) && !this.auth_type.isEmpty()){
                maps.put("auth_type", this.auth_type);
            }
        }else if(this == GET_URL_SHOW_MEMBER_INFO){
            if(Objects.nonNull(this.cancel_url) && !this.cancel_url.isEmpty()){
                maps.put("cancel_url", this.cancel_url);
            }
            if(Objects.nonNull(this.cancel_button_title) && !this.cancel_button_title.isEmpty()){
                maps.put("cancel_button_title", this.cancel_button_title);
            }
            if(Objects.nonNull(this.redirect_url) && !this.redirect_url.isEmpty()){
                maps.put("redirect_url", this.redirect_url);
            }
            if(Objects.nonNull(this.redirect_button_title) && !this.redirect_button_title.isEmpty()){
                maps.put("redirect_button_title", this.redirect_button_title);
            }
            if(Objects.nonNull(this.skip_comp) && !this.skip_comp.isEmpty()){
                maps.put("skip_comp", this.skip_comp);
            }
            // reference is sent only for GET_URL_SHOW_MEMBER_INFO.
            if(Objects.nonNull(this.reference) && !this.reference.isEmpty()){
                maps.put("reference", this.reference);
            }
        }else if(this == GET_URL_SHOW_WAON_POINT){
            if(Objects.nonNull(this.cancel_url) && !this.cancel_url.isEmpty()){
                maps.put("cancel_url", this.cancel_url);
            }
            if(Objects.nonNull(this.cancel_button_title) && !this.cancel_button_title.isEmpty()){
                maps.put("cancel_button_title", this.cancel_button_title);
            }
        }else if(this == GET_URL_ANY_PAGE){
            // onetime_token is sent only here and for GET_URL_SHOW_AGREEMENT.
            if(Objects.nonNull(this.onetime_token) && !this.onetime_token.isEmpty()){
                maps.put("onetime_token", this.onetime_token);
            }
        }else if(this == GET_URL_SHOW_AGREEMENT){
            if(Objects.nonNull(this.cancel_url) && !this.cancel_url.isEmpty()){
                maps.put("cancel_url", this.cancel_url);
            }
            if(Objects.nonNull(this.cancel_button_title) && !this.cancel_button_title.isEmpty()){
                maps.put("cancel_button_title", this.cancel_button_title);
            }
            if(Objects.nonNull(this.direct) && !this.direct.isEmpty()){
                maps.put("direct", this.direct);
            }
            if(Objects.nonNull(this.redirect_url) && !this.redirect_url.isEmpty()){
                maps.put("redirect_url", this.redirect_url);
            }
            if(Objects.nonNull(this.onetime_token) && !this.onetime_token.isEmpty()){
                maps.put("onetime_token", this.onetime_token);
            }
            if(Objects.nonNull(this.isMerge) && !this.isMerge.isEmpty()){
                // The isMerge field goes out under the query key is_merge.
                maps.put("is_merge", this.isMerge);
            }

        }

        // HttpUrl.parse returns null for anything that isn't an absolute http or https URL, so a
        // missing or malformed base ends in an exception on newBuilder.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(this.redirect_uri).newBuilder();

        for (String key : maps.keySet()) {
            urlBuilder.addQueryParameter(key,maps.get(key));
        }

        // Writes the full URL, query values included, to the debug log.
        Log.d("FuncType","url確認 redirect_uri : " + urlBuilder.toString());

        return urlBuilder.toString();
    }
}
