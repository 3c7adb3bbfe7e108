/*
 * Exposes an RFP message's header, its size and its payload bytes.
 */
package com.cydavik.protocol.rfp;

/**
 * @interface RfpMessage
 * 
 */
public interface RfpMessage {
    
	public RfpHeader getHeader();
	public int getSize();
	public byte[] getData();
	 
	 public final static int RFP_MESSAGE_LENGTH = 4096;
}
