package com.pelvofen.loginrequest;

/**
 * Called with the link result: body code, HTTP status and message.
 */
public interface AsyncFunctionCallback_sp_link {
    void onAsyncFunctionFinished(String code, String status, String message, LoginRequestException e);
}
