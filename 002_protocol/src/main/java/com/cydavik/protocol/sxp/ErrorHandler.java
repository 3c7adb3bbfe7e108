package com.cydavik.protocol.sxp;

import java.io.IOException;

/**
 * Callback interface for connection/protocol internal exceptions.
 */
public interface ErrorHandler {
	
	/**
	 * Receives I/O failures raised on the connection's internal send and response threads.
	 */
	void handleException(IOException ioe);
}
