/*
 * Has the same constructors as TrspException and no added state, so fatal errors can be caught
 * separately by type.
 */
package com.cydavik.protocol.trsp;

public class TrspFatalException extends TrspException {

	private static final long serialVersionUID = 4049357496160303415L;

	public TrspFatalException(String errorcode) {
		super(errorcode);
	}

	public TrspFatalException(String desc, String errorcode) {
		super(desc, errorcode);
	}

}
