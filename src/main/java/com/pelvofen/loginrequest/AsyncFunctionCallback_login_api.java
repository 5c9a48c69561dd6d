package com.pelvofen.loginrequest;

/**
 * Unlike the other callbacks, success is a boolean rather than a status string.
 */
public interface AsyncFunctionCallback_login_api {
    void onAsyncFunctionFinished(boolean success, String accessToken, String refreshToken, LoginRequestException e);
}
