/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelvofen.loginrequest;

public final class LoginRequestService$8$$ExternalSyntheticBackport0 {
}
