package com.cydavik.protocol.rfp;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.resources.RPResourceBundle;

import java.text.MessageFormat;

/**
 * Subtype marking an error after which the connection cannot be used. Connection throws it for a
 * closed socket or a recorded thread failure.
 */
public class RfpFatalException extends RfpException {

	/**
	 * Empty constructor
	 */
	private RfpFatalException() {
	}

	/**
	 * Private constructor used by
	 * {@link #createRFPFatalException(String, DeviceInfo, Object[])}.
	 */
	private RfpFatalException(String errorDescription, String errorCode) {
		// The constructors are private, so instances come only from the factories below.
		super(errorDescription, errorCode);
	}

	/**
	 * Create a RFP Fatal Exception
	 * 
	 * @param errorCode
	 * @param deviceInfo
	 * @return RfpException
	 */
	public static RfpException createRFPFatalException(String errorCode,
			DeviceInfo deviceInfo) {
		return createRFPFatalException(errorCode, deviceInfo, null);
	}

	/**
	 * Create a RFP Fatal Exception
	 * 
	 * @param errorCode
	 * @param deviceInfo
	 * @param params
	 * @return RfpException
	 */
	public static RfpException createRFPFatalException(String errorCode,
			DeviceInfo deviceInfo, Object[] params) {
		// Same lookup and formatting as RfpException.createRFPException; only the concrete class
		// differs.
		String errorDescription = RPResourceBundle.getRFPErrorDescription(deviceInfo,
				errorCode, params);

		// fill the parameters into the error message
		if (params != null) {
			errorDescription = MessageFormat.format(errorDescription, params);
		}
		return new RfpFatalException(errorDescription, errorCode);
	}
}
