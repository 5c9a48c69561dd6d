package com.pelvofen.loginrequest;

/**
 * Called with the withdraw result: body code, HTTP status and message.
 */
public interface AsyncFunctionCallback_withdraw {
    void onAsyncFunctionFinished(String code, String status, String message, LoginRequestException e);
}
