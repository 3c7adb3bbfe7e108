/*
 * Carries an SXP error as a string code such as SX100 or SX200. It is built either from a message
 * and a code, or from an integer code that is handed to the base exception.
 */
package com.cydavik.protocol.sxp;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.DeviceInfo;

/**
 * SXP specific exception
 *
 */
public class SXPException extends ProtocolException {

	/* Client errors */
	public static final String ERROR_SX000 = "SX000";
	public static final String ERROR_SX001 = "SX001";
	public static final String ERROR_SX002 = "SX002";
	public static final String ERROR_SX003 = "SX003";
	public static final String ERROR_SX004 = "SX004";
	public static final String ERROR_SX005 = "SX005";
	public static final String ERROR_SX006 = "SX006";
	public static final String ERROR_SX007 = "SX007";
	public static final String ERROR_SX008 = "SX008";
	/* Socket errors */
	public static final String ERROR_SX100 = "SX100"; //ErrorIOException
	public static final String ERROR_SX200 = "SX200"; //ErrorProtocol
	
	
	/**
	 * error code
	 */
	private String errorCode;

	/**
	 * The message is tagged with the protocol name SXP before it reaches the base class.
	 */
	public SXPException(String msg, String code) {
		super("SXP", msg);
		errorCode = code;
	}
	
	/**
	 * Leaves errorCode null, so getErrorCode returns null for exceptions built this way.
	 */
	public SXPException(int code) {
		super(code);
	}

	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public static SXPException createSXPException(String code, DeviceInfo deviceInfo)
	{
		// The code string is used as both the message and the error code.
		return new SXPException(code, code);
	}
	
	public static SXPException createSXPException(int code, DeviceInfo deviceInfo)
	{
		return new SXPException(code);
	}
}
