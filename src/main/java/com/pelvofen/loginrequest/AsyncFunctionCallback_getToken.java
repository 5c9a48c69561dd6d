package com.pelvofen.loginrequest;

/**
 * Called with the token result: access token, refresh token, device secret, ID token, HTTP status,
 * message and exception.
 */
public interface AsyncFunctionCallback_getToken {
    void onAsyncFunctionFinished(String access_token, String refresh_token, String device_secret,
                                 String id_token, String status, String message, LoginRequestException e);
}
