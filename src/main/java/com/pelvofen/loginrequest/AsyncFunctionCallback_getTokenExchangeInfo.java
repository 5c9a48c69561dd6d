/*
 * Callback that delivers a client ID and a token-exchange URL, plus an exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_getTokenExchangeInfo {
    void onAsyncFunctionFinished(String clientId, String tokenExchangeUrl, LoginRequestException e);
}
