/*
 * Protocol exception for TRSP errors that carries a string error code alongside an optional
 * description. TrspFatalException extends it without adding state.
 */
package com.cydavik.protocol.trsp;

import com.cydavik.protocol.ProtocolException;

public class TrspException extends ProtocolException {

	private static final long serialVersionUID = 3258408417835169587L;

	/**
	 * Predefined codes, grouped by tens. The constructors accept any string, so a code need not be
	 * one of these; compare them with equals, not ==.
	 */
	public static final String ERROR_S0000 = "S0000";
	public static final String ERROR_S0001 = "S0001";
	public static final String ERROR_S0002 = "S0002";
	public static final String ERROR_S0003 = "S0003";
	public static final String ERROR_S0004 = "S0004";

	public static final String ERROR_S0010 = "S0010";
	public static final String ERROR_S0011 = "S0011";
	public static final String ERROR_S0012 = "S0012";
	public static final String ERROR_S0013 = "S0013";
	public static final String ERROR_S0014 = "S0014";

	public static final String ERROR_S0020 = "S0020";
	public static final String ERROR_S0021 = "S0021";
	public static final String ERROR_S0022 = "S0022";
	public static final String ERROR_S0023 = "S0023";
	public static final String ERROR_S0024 = "S0024";
	public static final String ERROR_S0025 = "S0025";
	public static final String ERROR_S0026 = "S0026";
	public static final String ERROR_S0027 = "S0027";
	
	public static final String ERROR_S0028 = "S0028";

	private String errorcode;

	/**
	 * Both constructors pass the fixed tag "TRSP" to ProtocolException; this form omits the
	 * description.
	 */
	public TrspException(String errorcode) {
		super("TRSP");
		this.errorcode = errorcode;
	}

	public TrspException(String desc, String errorcode) {
		super("TRSP", desc);
		this.errorcode = errorcode;
	}

	/**
	 * Returns the code exactly as given, which is null if the constructor received null.
	 */
	public String getErrorCode() {
		return errorcode;
	}

}
