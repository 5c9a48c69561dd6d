package com.pelvofen.loginrequest;

/**
 * Called when initialization finishes, with status, message and exception.
 */
public interface AsyncFunctionCallback_initialize {
    void onAsyncFunctionFinished(String status, String message,LoginRequestException e);
}
