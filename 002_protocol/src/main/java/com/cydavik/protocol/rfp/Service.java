package com.cydavik.protocol.rfp;

import java.io.IOException;

/**
 * @interface Service
 * 
 */
public interface Service {

	/**
	 * Closes this Service.
	 * 
	 * @throws RfpException .
	 * 
	 */
	void close() throws IOException, RfpException;

	/**
	 * @return true iff this Service is closed.
	 * 
	 * @throws RfpException .
	 * 
	 */
	boolean isClosed() throws IOException, RfpException;
}
