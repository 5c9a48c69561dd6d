/*
 * Callback that delivers the login status, client ID, response, error and exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_login {
    void onAsyncFunctionFinished(String status, String client_id, String response, String error, LoginRequestException e);
}
