/*
 * Callback for the delete-token-exchange-info result, which carries only an exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_deleteTokenExchangeInfo {
    void onAsyncFunctionFinished(LoginRequestException e);
}
