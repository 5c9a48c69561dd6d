package com.pelvofen.loginrequest;

/**
 * Called with the client's data keys as a JSON string, plus HTTP status, message and exception.
 */
public interface AsyncFunctionCallback_get_data_key  {
    void onAsyncFunctionFinished(String json, String status, String message, LoginRequestException e);
}
