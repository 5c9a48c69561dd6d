package com.pelvofen.loginrequest;

/**
 * Called with the link result: status code, username and error.
 */
public interface AsyncFunctionCallback_sp_link {
    void onAsyncFunctionFinished(String status_code, String username, String error, LoginRequestException e);
}
