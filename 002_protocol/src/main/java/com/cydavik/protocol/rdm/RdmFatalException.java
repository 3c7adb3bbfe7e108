/*
 * Marks an RDMP error as fatal. Its factories build the message exactly as RdmException's do but
 * return an RdmFatalException typed as RdmException. Callers therefore need instanceof or a
 * separate catch to tell a fatal error apart.
 */
package com.cydavik.protocol.rdm;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.resources.RPResourceBundle;

import java.text.MessageFormat;

public class RdmFatalException extends RdmException {

	private static final long serialVersionUID = 3257285812168111160L;

	public RdmFatalException() {
	}

	public RdmFatalException(String message, String errorCode) {
		super(message, errorCode);
	}

	public static RdmException createRDMFatalException(String errorCode, DeviceInfo dh) {
		return createRDMFatalException(errorCode, dh, null);
	}

	public static RdmException createRDMFatalException(String errorCode, DeviceInfo dh, Object[] params) {
		String errorMessage = RPResourceBundle.getRDMErrorDescription(dh, errorCode, params);
		if (params != null) {
			errorMessage = MessageFormat.format(errorMessage, params);
		}
		return new RdmFatalException(errorMessage, errorCode);
	}

}
