package com.pelvofen.loginrequest;

/**
 * Called with the withdraw result: status code, username and error.
 */
public interface AsyncFunctionCallback_withdraw {
    void onAsyncFunctionFinished(String status_code, String username, String error, LoginRequestException e);
}
