/*
 * Binds the server envelope to login content so Gson can parse it.
 */
package com.garbevia.cashless.webservices.responses;

public class AuthenticationResponse extends FCSResponse<AuthenticationContent> {
}
