package com.pelvofen.loginrequest;

/**
 * Called with the agreement result as a string, plus status and error.
 */
public interface AsyncFunctionCallback_get_agreement  {
    void onAsyncFunctionFinished(String status, String agreement, String error, LoginRequestException e);
}
