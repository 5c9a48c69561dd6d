package com.pelvofen.loginrequest;

/**
 * Called with three Set-Cookie header values and an exception.
 */
public interface AsyncFunctionCallback_set_cookie {
    void onAsyncFunctionFinished(String set_cookie_header1, String set_cookie_header2, String set_cookie_header3, LoginRequestException e);
}
