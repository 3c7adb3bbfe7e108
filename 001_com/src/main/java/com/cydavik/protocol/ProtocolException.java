package com.cydavik.protocol;

import java.io.IOException;

/**
 * Base class for all protocol exceptions.
 * 
 */

public class ProtocolException extends IOException {
	private static final long serialVersionUID = 3258130267162948151L;

	/**
	 * SXP related protocol error codes
	 */
	public static final int PP_ERR_SXP_PORT_PERMISSION_DENIED 		= 0x40000001;
	public static final int PP_ERR_SXP_EXCL_ACCESS 					= 0x40000002;
	public static final int PP_ERR_SXP_PORT_UNAVAILABLE 			= 0x40010001;
	public static final int PP_ERR_SXP_PORT_NOT_SPECIFIED 			= 0x40010002;
	public static final int PP_ERR_SXP_PORT_INVALID 				= 0x40010003;
	public static final int PP_ERR_SXP_NOT_VALID_SERIAL_PORT 		= 0x40010004;
	public static final int PP_ERR_SXP_PORT_CANNOT_SEARCH_BY_NAME 	= 0x40010005;
	
	public static final int PP_ERR_SXP_INVALID_REQUEST	= 0x40020001;
	public static final int PP_ERR_SXP_NETWORK_READ_ERROR 	= 0x40020002;
	public static final int PP_ERR_SXP_NETWORK_WRITE_ERROR 	= 0x40020003;
	public static final int PP_ERR_SXP_UNKNOWN		= 0x40020004;

    // The internal error code from the protocol if any
    private int protocolErrorCode = -1;
    /**
     * Set only by the constructors that take a protocol name; otherwise null.
     */
    private String protocol;

    /**
     * Creates a new instance of <code>ProtocolException</code> without
     * detail message.
     */
    public ProtocolException() {
    }


    /**
     * Constructs an instance of <code>ProtocolException</code> with the
     * specified detail message and no protocol name.
     * 
     * @param msg the detail message.
     */
    public ProtocolException(String msg) {
        // Without a protocol name the message gets a fixed prefix, and getProtocol stays null.
        super("Undefined-Protocol:" + msg);
    }

    /**
     * Constructs an instance of <code>ProtocolException</code> with the
     * specified protocol name and detail message.
     * 
     * @param protocol name of the protocol
     * @param msg the detail message.
     */    
    public ProtocolException(String protocol, String msg) {
        super(protocol + ":" + msg);
        this.protocol = protocol;
    }

    
    /**
     * Constructs an instance of <code>ProtocolException</code> with the
     * specified protocol name, detail message and the protocol error code.
     * 
     * @param protocol name of the protocol
     * @param msg the detail message.
     * @param protocolErrorCode error code from the protocol
     */  
    public ProtocolException(String protocol, String msg, int protocolErrorCode){
    	// The message becomes "protocol:code:msg" so the code shows up in logs; the default code
    	// stays -1 when none is given.
    	super(protocol + ":" + protocolErrorCode + ":" + msg);
    	this.protocol = protocol;
    	this.protocolErrorCode = protocolErrorCode;
    }
    
    /**
     * No detail message is set, so getMessage returns null, and getProtocol stays null.
     */
    public ProtocolException(int code) {
        this.protocolErrorCode = code;
    }

    public int getProtocolErrorCode() {
        return protocolErrorCode;
    }

    public void setProtocolErrorCode(int protocolErrorCode) {
        this.protocolErrorCode = protocolErrorCode;
    }

    public String getProtocol() {
    	return this.protocol;
    }
}
