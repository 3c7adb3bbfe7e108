/*
 * Reports SXP protocol failures in one of two ways: with one of the SX-prefixed string codes
 * declared below, or with a numeric code reported by the server and passed on to
 * ProtocolException. The factory methods choose between the two constructors by argument type.
 */
package com.cydavik.protocol.sxp;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.DeviceInfo;

@SuppressWarnings("serial")
public class SXPException extends ProtocolException {

    public static final String ERROR_SX000 = "SX000";
    public static final String ERROR_SX001 = "SX001";
    public static final String ERROR_SX002 = "SX002";
    public static final String ERROR_SX003 = "SX003";
    public static final String ERROR_SX004 = "SX004";
    public static final String ERROR_SX005 = "SX005";
    public static final String ERROR_SX006 = "SX006";
    public static final String ERROR_SX007 = "SX007";
    public static final String ERROR_SX008 = "SX008";
    public static final String ERROR_SX100 = "SX100";
    public static final String ERROR_SX200 = "SX200";

    private String errorCode;

    public SXPException(String msg, String errorCode) {
        super("SXP", msg);
        this.errorCode = errorCode;
    }

    /**
     * errorCode stays null here, so getErrorCode returns null for failures that carry a server
     * number.
     */
    public SXPException(int serverErrorCode) {
        super(serverErrorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    static public SXPException createSXPException(String errorCode,
            DeviceInfo deviceInfo) {
    	// The code string is used as both the message and the error code, so a caller sees "SX100"
    	// in each.
    	return new SXPException(errorCode, errorCode);
    }

    static public SXPException createSXPException(int serverErrorCode,
            DeviceInfo deviceInfo) {
        return new SXPException(serverErrorCode);
    }

}
