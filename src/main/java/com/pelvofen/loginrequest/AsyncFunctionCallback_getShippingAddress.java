package com.pelvofen.loginrequest;

/**
 * Called with the shipping address result: the body as a JSON string, HTTP status, message and
 * exception.
 */
public interface AsyncFunctionCallback_getShippingAddress {
    void onAsyncFunctionFinished(String json, String status, String message, LoginRequestException e);
}
