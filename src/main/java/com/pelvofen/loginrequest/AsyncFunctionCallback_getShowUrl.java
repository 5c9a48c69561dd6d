package com.pelvofen.loginrequest;

/**
 * Called with the page URL result: HTTP status, URL, message and exception.
 */
public interface AsyncFunctionCallback_getShowUrl {
    void onAsyncFunctionFinished(String status, String url, String message, LoginRequestException e);
}
