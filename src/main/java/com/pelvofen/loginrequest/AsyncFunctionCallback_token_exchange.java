/*
 * Callback that delivers the token-exchange status, access token, error and exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_token_exchange {
    void onAsyncFunctionFinished(String status, String access_token, String error, LoginRequestException e);
}
