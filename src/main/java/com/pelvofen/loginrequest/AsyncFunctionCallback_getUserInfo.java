/*
 * Callback that delivers the user-info body, HTTP status, message and exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_getUserInfo {
    void onAsyncFunctionFinished(String json, String status, String message, LoginRequestException e);
}
