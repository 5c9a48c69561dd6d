package com.pelvofen.loginrequest;

/**
 * Called with the agreement result as a JSON string, plus HTTP status and message.
 */
public interface AsyncFunctionCallback_get_agreement  {
    void onAsyncFunctionFinished(String agreement, String status, String message, LoginRequestException e);
}
