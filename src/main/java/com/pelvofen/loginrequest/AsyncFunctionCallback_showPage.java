package com.pelvofen.loginrequest;

/**
 * Called when a page flow finishes, with the body code, HTTP status and message.
 */
public interface AsyncFunctionCallback_showPage {
    void onAsyncFunctionFinished(String code, String status, String message, LoginRequestException e);
}
