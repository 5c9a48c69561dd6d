package com.pelvofen.loginrequest;

/**
 * Called with the user info result; the body arrives as a JSON string.
 */
public interface AsyncFunctionCallback_getUserInfo {
    void onAsyncFunctionFinished(String status, String json, String error, LoginRequestException e);
}
