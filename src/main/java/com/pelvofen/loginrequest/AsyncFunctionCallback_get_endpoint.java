package com.pelvofen.loginrequest;

/**
 * Called with the endpoint configuration. Timeout, retry count and similar settings arrive as
 * strings, and list settings arrive as String arrays, so callers must parse and index them
 * themselves.
 */
public interface AsyncFunctionCallback_get_endpoint  {
    void onAsyncFunctionFinished(String status, String issuer, String authorization_endpoint,
                                 String allow_prompt, String token_exchange_authorization_endpoint,
                                 String token_exchange_endpoint,
                                 String authorization_endpoint_timeout_seconds,
                                 String max_number_of_reacquisition,
                                 String[] reacquisition_list_codes,
                                 String[] identity_server_authorization_endpoint,
                                 String[] resource_server_endpoint,
                                 String[] client_id_list,
                                 String[] allow_prompt_for_reacquisition_list,
                                 String[] num_of_wait_seconds_for_reacquisition,
                                 String[] reacquisition_list_options,
                                 String use_certainly_login_method,
                                 String error, LoginRequestException e);
}
