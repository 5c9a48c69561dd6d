package com.pelvofen.loginrequest;

/**
 * Called with a data key name and token, plus error and exception.
 */
public interface AsyncFunctionCallback_get_data_key  {
    void onAsyncFunctionFinished(String name, String token, String error, LoginRequestException e);
}
