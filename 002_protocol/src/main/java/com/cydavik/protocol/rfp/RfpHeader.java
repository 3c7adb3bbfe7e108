/*
 * Describes the fixed header of an RFP message: its command, phase and data values, with factories
 * that build a message carrying this header and an optional payload. The constants give the header
 * size, the phase numbers and the result codes.
 */
package com.cydavik.protocol.rfp;

/**
 * @interface RfpHeader
 * 
 */
public interface RfpHeader {
   
    /**
     * Create RFP Message 
     *
     * @return RfpMessage 
     */
    public RfpMessage createMessage() throws RfpException;

    /**
     * Create RFP Message 
     *
     * @return RfpMessage 
     */
    public RfpMessage createMessage(byte[] data) throws RfpException;
    
    /**
     * Create RFP Message 
     *
     * @return RfpMessage 
     */
    public RfpMessage createMessage(byte[] data, int size) throws RfpException;
     
    /**
     * get Rfp Command
     * 
     * @return command
     */
    public RfpCommand getCommand();

    
    /**
     * get RfpMessage Phase
     * 
     * @return Phase
     */
    public int getPhase();
    
   
    /**
     * get RfpMessage Data
     * 
     * @return Data
     */
    public int getData();
    
	/**
	 * Twelve bytes on the wire: a two-byte length, a one-byte command code, a one-byte package id,
	 * then a four-byte phase and a four-byte data value.
	 */
	public static final int RFP_HEADER_LENGTH = 12;
	/**
	 * Phase numbers 1 to 5; values 1 to 4 match ProgressEvent's START, DATA, DONE and CANCEL phase
	 * values.
	 */
	public static final int TR_RFP_RESULT = 5;
	public static final int TR_RFP_CANCEL = 4;
	public static final int TR_RFP_START = 1;
	public static final int TR_RFP_DATA = 2;
	public static final int TR_RFP_DONE = 3;
	
	/**
	 * A separate numbering from 0 in which cancel is 3 and result is 4, unlike the TR_RFP_ set
	 * above, so the two sets must not be mixed.
	 */
	public static final int TR_RFP_REQUEST_START = 0;
	public static final int TR_RFP_REQUEST_DATA = 1;
	public static final int TR_RFP_REQUEST_DONE = 2;
	public static final int TR_RFP_REQUEST_RESULT = 4;
	public static final int TR_RFP_REQUEST_CANCEL = 3;

	/**
	 * Codes without the ERROR prefix are 0, 24 and 25; error codes run from 1 to 13.
	 */
	public static final int RFP_RESULT_SUCCESS = 0;
	public static final int RFP_RESULT_ACK = 24;
	public static final int RFP_RESULT_AUTOREBOOT = 25;
	public static final int RFP_ERROR_CHECKSUM = 1;
	public static final int RFP_ERROR_FILE_FORMAT = 2;;
	public static final int RFP_ERROR_DISK_MOUNT = 3;
	public static final int RFP_ERROR_DISK_UNMOUNT = 4;
	public static final int RFP_ERROR_FILE_WRITE = 5;
	public static final int RFP_ERROR_PARTIAL_WRITE = 6;
	public static final int RFP_ERROR_MODEL_MISMATCH = 7;
	public static final int RFP_ERROR_VERSION_MISMATCH = 8;
	public static final int RFP_ERROR_TIMEOUT = 9;
	public static final int RFP_ERROR_CANCEL = 10;
	public static final int RFP_ERROR_REQUEST_FORMAT = 11;;
	public static final int RFP_ERROR_FILE_NOT_FOUND = 12;
	public static final int RFP_ERROR_INTERNAL = 13;
	
	
}
