/*
 * Carries an RDMP protocol error with a short code, such as R0014, alongside its message.
 * Instances come from the static factories, which fetch a description for the code and device from
 * the resource bundle. When parameters are given, the factories also fill that description's
 * placeholders with MessageFormat.
 */
package com.cydavik.protocol.rdm;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.resources.RPResourceBundle;

import java.text.MessageFormat;

public class RdmException extends ProtocolException {

	private static final long serialVersionUID = 3689353212738417970L;

	public static final String		ERROR_R0000		= "R0000";
	public static final String		ERROR_R0001		= "R0001";
	public static final String		ERROR_R0002		= "R0002";
	public static final String		ERROR_R0003		= "R0003";
	public static final String		ERROR_R0004		= "R0004";
	public static final String		ERROR_R0005		= "R0005";
	public static final String		ERROR_R0006		= "R0006";
	public static final String		ERROR_R0007		= "R0007";
	public static final String		ERROR_R0008		= "R0008";
	public static final String		ERROR_R0009		= "R0009";
	public static final String		ERROR_R0010		= "R0010";
	public static final String		ERROR_R0011		= "R0011";
	public static final String		ERROR_R0012		= "R0012";
	public static final String		ERROR_R0013		= "R0013";
	public static final String		ERROR_R0014		= "R0014";
	public static final String		ERROR_R0015		= "R0015";

	/**
	 * Stays null when the no-argument constructor is used, so getErrorCode can return null.
	 */
	private String					errorCode;

	protected RdmException() {
		super();
	}

	protected RdmException(String message, String errorCode) {
		super("RDMP", message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public static RdmException createRDMException(String errorCode, DeviceInfo dh) {
		return createRDMException(errorCode, dh, null);
	}

	public static RdmException createRDMException(String errorCode, DeviceInfo dh, Object[] params) {
		String errorMessage = RPResourceBundle.getRDMErrorDescription(dh, errorCode, params);
		// Without params, the bundle text is returned unformatted. With params such as {"200"}, a
		// {0} in the text becomes 200.
		if (params != null) {
			errorMessage = MessageFormat.format(errorMessage, params);
		}
		return new RdmException(errorMessage, errorCode);
	}

}
