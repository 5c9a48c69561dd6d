package com.pelvofen.loginrequest;

/**
 * Called with the ot result: value, URL, usage, error and exception.
 */
public interface AsyncFunctionCallback_get_ot  {
    void onAsyncFunctionFinished(String status, String ot, String url, String usage, String error, LoginRequestException e);
}
