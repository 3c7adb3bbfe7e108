/*
 * Tags protocol exceptions as CSC, producing messages "CSC:msg" or "CSC:code:msg"; the no-argument
 * form leaves protocol null.
 */
package com.cydavik.protocol.csc;

import com.cydavik.protocol.ProtocolException;

public class CscException extends ProtocolException {
	private static final long serialVersionUID = 3546357344729707316L;

	public CscException() {
		super();
	}

	public CscException(String msg) {
		super("CSC", msg);
	}

	public CscException(String msg, int code) {
		super("CSC", msg, code);
	}
}
