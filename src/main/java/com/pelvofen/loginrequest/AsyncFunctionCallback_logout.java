package com.pelvofen.loginrequest;

/**
 * Called with the logout result: status, access token and error.
 */
public interface AsyncFunctionCallback_logout {
    void onAsyncFunctionFinished(String status, String access_token, String error, LoginRequestException e);
}
