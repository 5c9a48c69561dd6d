package com.pelvofen.loginrequest;

/**
 * Called with the logout result: body code, HTTP status and message.
 */
public interface AsyncFunctionCallback_logout {
    void onAsyncFunctionFinished(String code, String status, String message, LoginRequestException e);
}
