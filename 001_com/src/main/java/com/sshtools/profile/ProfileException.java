package com.sshtools.profile;

public class ProfileException extends Exception {
	public ProfileException() {

	}
	/**
	 * @param reason failure description
	 */
	public ProfileException(String reason) {
        super(reason);
	}
	/**
	 * @param reason failure description
	 * @param cause underlying cause
	 */
	public ProfileException(String reason, Throwable cause) {
		// The cause is attached through initCause, which may be called only once per exception.
		super(reason);
		setCause(cause);
	}
	/**
	 * @param cause underlying cause
	 */
	public ProfileException(Throwable cause) {
		// Unlike the Throwable(cause) constructor, this leaves the message null instead of
		// deriving it from the cause.
		setCause(cause);
	}
	
	private void setCause(Throwable cause) {
		initCause(cause);
	}
	
	public Throwable getCause() {
		return super.getCause();
	}
}
