package com.pelvofen.loginrequest;

/**
 * Called with the page URL result; the URL arrives in parameter ur.
 */
public interface AsyncFunctionCallback_getShowUrl {
    void onAsyncFunctionFinished(String status, String ur, String error, LoginRequestException e);
}
