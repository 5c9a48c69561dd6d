package com.pelvofen.loginrequest;

/**
 * Called with the token result, including service client credentials and contract id.
 */
public interface AsyncFunctionCallback_getToken {
    void onAsyncFunctionFinished(String status, String access_token, String error, String serviceClientId,
                                 String serviceClientSecret, String contractId, LoginRequestException e);
}
