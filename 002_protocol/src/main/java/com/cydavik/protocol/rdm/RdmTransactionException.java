package com.cydavik.protocol.rdm;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.resources.RPResourceBundle;

/**
 * Transaction error codes; the RT codes are explained in the comments below.
 */
public class RdmTransactionException extends RdmException {

	private static final long serialVersionUID = 3258132448922318128L;

	public static final String		ERROR_RT000		= "RT000";
	// Another transaction is active. This one didn't start.
	public static final String		ERROR_RT001		= "RT001";
	// This is not in a valid transaction. Transaction has not started yet or already expired.
	public static final String		ERROR_RT002		= "RT002";
	// The transaction is not valid. It contains incorrect node handles.
	public static final String		ERROR_RT003		= "RT003";
	// The transaction has expired. It is too long since the trans is started, or it is
	// inactive for too long.
	public static final String		ERROR_RT004		= "RT004";
	// The transaction exceeds the limit.
	public static final String		ERROR_RT005		= "RT005";
	// Session is required for transactions.
	public static final String		ERROR_RT006		= "RT006";

	protected RdmTransactionException() {
		super();
	}

	protected RdmTransactionException(String message, String errorCode) {
		super(message, errorCode);
	}

	/**
	 * Delegates to RdmException.createRDMException(), so the result is a plain RdmException and
	 * not this subclass. Tell transaction errors apart by their RT error code, not by catching
	 * this type.
	 */
	public static RdmException createRDMTransactionException(String errorCode, DeviceInfo dh) {
		return createRDMException(errorCode, dh, null);
	}

	/**
	 * Also returns a plain RdmException. The message is taken from the bundle as is, and params
	 * are not applied through MessageFormat here.
	 */
	public static RdmException createRDMTransactionException(String errorCode, DeviceInfo dh, Object[] params) {
		String errorMessage = RPResourceBundle.getRDMErrorDescription(dh, errorCode, params);
		return new RdmException(errorMessage, errorCode);
	}

}
