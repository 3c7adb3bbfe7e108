package com.cydavik.protocol.rfp;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * @interface RFPFileHandler
 * 
 */
public interface RFPFileHandler {
	/**
	 * Handle firmware file.
	 * 
	 * @param input
	 *            stream to read the RFP header from
	 */
	public HashMap getRFPHeaderContents(InputStream input) throws IOException;
}
