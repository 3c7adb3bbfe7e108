/*
 * Checked exception carrying an optional reason string; neither constructor takes a cause.
 */
package com.sshtools.profile;

public class AuthenticationException extends Exception {
	public AuthenticationException() {

	}
	/**
	 * @param reason failure description
	 */
	public AuthenticationException(String reason) {
        super(reason);
	}
}
