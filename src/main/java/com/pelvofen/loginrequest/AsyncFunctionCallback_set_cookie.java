package com.pelvofen.loginrequest;

/**
 * Called with the response body, two further values and an exception.
 */
public interface AsyncFunctionCallback_set_cookie {
    void onAsyncFunctionFinished(String body, String set_cookie_header2, String set_cookie_header3, LoginRequestException e);
}
