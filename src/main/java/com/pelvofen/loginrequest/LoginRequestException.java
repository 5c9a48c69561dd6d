/*
 * Checked exception carrying a string error code alongside its message; the one-argument
 * constructor leaves the message null, and the no-argument one leaves both null.
 */
package com.pelvofen.loginrequest;

public class LoginRequestException extends Exception {

    private String errorCode;

    public LoginRequestException()
    {
    }
    public LoginRequestException(String errorCode, String errorMessage)
    {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public LoginRequestException(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }
}
