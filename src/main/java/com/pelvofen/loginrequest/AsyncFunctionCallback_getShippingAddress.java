package com.pelvofen.loginrequest;

/**
 * Called with the shipping address result: status code, username, address and exception.
 */
public interface AsyncFunctionCallback_getShippingAddress {
    void onAsyncFunctionFinished(String status_code, String username, String address, LoginRequestException e);
}
