package com.pelvofen.loginrequest;

/**
 * Called when initialization finishes, with status, error text and exception.
 */
public interface AsyncFunctionCallback_initialize {
    void onAsyncFunctionFinished(String status, String error,LoginRequestException e);
}
