package com.pelvofen.loginrequest;

/**
 * Unlike the other callbacks, success is a boolean rather than a status string. HTTP status and
 * message follow it.
 */
public interface AsyncFunctionCallback_login_api {
    void onAsyncFunctionFinished(boolean success, String status, String message, LoginRequestException e);
}
