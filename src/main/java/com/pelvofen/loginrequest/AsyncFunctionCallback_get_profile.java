/*
 * Callback that delivers the profile body, HTTP status, message and exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_get_profile  {
    void onAsyncFunctionFinished(String json, String status, String message, LoginRequestException e);
}
