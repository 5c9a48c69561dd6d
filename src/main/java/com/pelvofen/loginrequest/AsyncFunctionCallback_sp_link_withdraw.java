package com.pelvofen.loginrequest;

/**
 * Same parameter shape as the sp_link and withdraw callbacks.
 */
public interface AsyncFunctionCallback_sp_link_withdraw {
    void onAsyncFunctionFinished(String status_code, String username, String error, LoginRequestException e);
}
