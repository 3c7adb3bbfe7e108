/*
 * Login-failure CscException; each constructor delegates to the matching parent, so only
 * message-bearing ones get the CSC prefix.
 */
package com.cydavik.protocol.csc;

public class CscBadLoginException extends CscException {
	private static final long serialVersionUID = 3257849874467796272L;
	
	public CscBadLoginException() {
		super();
	}

	public CscBadLoginException(String msg) {
		super(msg);
	}

	public CscBadLoginException(String msg, int code) {
		super(msg, code);
	}	
}
