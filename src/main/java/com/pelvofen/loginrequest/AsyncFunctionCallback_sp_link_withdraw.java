/*
 * Callback that delivers the link-withdraw code, HTTP status, message and exception.
 */
package com.pelvofen.loginrequest;

public interface AsyncFunctionCallback_sp_link_withdraw {
    void onAsyncFunctionFinished(String code, String status, String message, LoginRequestException e);
}
