package com.pelvofen.loginrequest;

/**
 * Called when a page flow finishes, with one main and two sub results.
 */
public interface AsyncFunctionCallback_showPage {
    void onAsyncFunctionFinished(String mainResult, String subResult1, String subResult2, LoginRequestException e);
}
