package com.cydavik.protocol.rfp;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.resources.RPResourceBundle;

import java.text.MessageFormat;

/**
 * RFP protocol error carrying one of the RFxxx codes below. Instances come from the static
 * factories so that the message text is looked up per device.
 */
public class RfpException extends ProtocolException {

	/**
	 * Error codes are resource-bundle keys for the device-specific message text. RF000 is thrown
	 * when a worker thread has recorded a failure, and RF001 when the socket is already closed.
	 */
	public static final String ERROR_RF000 = "RF000";
	public static final String ERROR_RF001 = "RF001";
	public static final String ERROR_RF002 = "RF002";
	public static final String ERROR_RF003 = "RF003";
	public static final String ERROR_RF004 = "RF004";
	public static final String ERROR_RF005 = "RF005";
	public static final String ERROR_RF006 = "RF006";
	public static final String ERROR_RF007 = "RF007";
	public static final String ERROR_RF008 = "RF008";
	public static final String ERROR_RF009 = "RF009";

	/** The error code */
	private String errorCode;

	/**
	 * Empty constructor.
	 */
	protected RfpException() {
	}

	/**
	 * Protected constructor used by
	 * {@link #createRFPException(String, DeviceInfo)}.
	 */
	protected RfpException(String errorDescription, String errorCode) {
		// The "RFP" tag names the protocol that raised the error in the ProtocolException base.
		super("RFP", errorDescription);
		this.errorCode = errorCode;
	}

	/**
	 * Get the error code for this exception. The error codes are defined in
	 * {@link RfpException}.
	 * 
	 * @return the error code
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Create a RFP exception.
	 * 
	 * @param errorCode
	 *            the RFP error code identifying the exception
	 * @param deviceInfo
	 *            used to get the correct error message for the device
	 * 
	 * @return the RFP exception
	 */
	public static RfpException createRFPException(String errorCode,
			DeviceInfo deviceInfo) {
		return createRFPException(errorCode, deviceInfo, null);
	}

	/**
	 * Create a RFP exception with substitution parameters.
	 * 
	 * @param errorCode
	 *            the RFP error code identifying the exception
	 * @param deviceInfo
	 *            used to get the correct error message for the device
	 * @param params
	 *            replacement values for parameters in the message string
	 * 
	 * @return the RFP exception
	 */
	public static RfpException createRFPException(String errorCode,
			DeviceInfo deviceInfo, Object[] params) {
		// The description is looked up per device. When params are given, the text is then run
		// through MessageFormat, so a literal single quote or brace in the bundle text must be
		// escaped.
		String errorDescription = RPResourceBundle.getRFPErrorDescription(deviceInfo,
				errorCode, params);

		// fill the parameters into the error message
		if (params != null) {
			errorDescription = MessageFormat.format(errorDescription, params);
		}
		// The code is kept alongside the text so callers can branch on it without parsing the
		// message.
		return new RfpException(errorDescription, errorCode);
	}
}
