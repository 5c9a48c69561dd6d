package com.pelvofen.loginrequest;

/**
 * Called with the ot result: body code, one-time token, redirect URI, HTTP status, message and
 * exception.
 */
public interface AsyncFunctionCallback_get_ot  {
    void onAsyncFunctionFinished(String code, String onetime_token, String redirect_uri, String status, String message, LoginRequestException e);
}
