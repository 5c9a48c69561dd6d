/*
 * Callback for the set-token-exchange result, which carries only an exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_setTokenExchange {
    void onAsyncFunctionFinished(LoginRequestException e);
}
