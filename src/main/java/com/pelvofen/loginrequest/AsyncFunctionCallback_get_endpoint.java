/*
 * Defines the single-method callback through which the endpoint-configuration lookup hands back
 * its parsed fields: eight endpoint strings, then seven supported-value arrays.
 */
package com.pelvofen.loginrequest;

/**
 * Called with the OIDC discovery result: the single-valued endpoints as strings, the supported
 * lists as String arrays, then HTTP status, message and exception.
 */
public interface AsyncFunctionCallback_get_endpoint  {
    /**
     * Arguments are matched by position only, so an implementation must keep this exact order;
     * swapping two adjacent String parameters still compiles and silently misroutes values.
     */
    void onAsyncFunctionFinished(String issuer, String authorization_endpoint,
                                 String authorization_with_registration_endpoint,
                                 String authorization_with_configuration_endpoint,
                                 String token_endpoint,
                                 String userinfo_endpoint,
                                 String jwks_uri,
                                 String end_session_endpoint,
                                 String[] response_types_supported,
                                 String[] subject_types_supported,
                                 String[] id_token_signing_alg_values_supported,
                                 String[] scopes_supported,
                                 String[] claims_supported,
                                 String[] token_endpoint_auth_methods_supported,
                                 String[] code_challenge_methods_supported,
                                 String status,
                                 String message, LoginRequestException e);
}
