/*
 * Callback with a single no-argument hook for signalling an expired-token error.
 */
package com.pelvofen.loginrequest;

public interface AsyncHttpRequestErrorCallback {
    void onTokenExpiredError();
}
