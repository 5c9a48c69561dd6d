/*
 * Callback for the set-token-exchange-info result, which carries only an exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_setTokenExchangeInfo {
    void onAsyncFunctionFinished(LoginRequestException e);
}
