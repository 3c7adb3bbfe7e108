/*
 * Turns SAX parse problems into log entries. Errors and fatal errors are also rethrown as
 * SAXException, which stops the parse; warnings are only logged and optionally printed, so parsing
 * goes on.
 */
package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.util.Logger;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CscSAXErrorHandler implements ErrorHandler {
	private static final Logger	log	= Logger.getLogger(CscSAXErrorHandler.class.getName());
	/**
	 * Optional stream for warning text; when null, warnings are only logged.
	 */
	private PrintStream out = null;
	
	public CscSAXErrorHandler(PrintStream out) {
		this.out = out;
	}
	
	private String getParseExceptionInfo(SAXParseException spe) {
		// A line-3 problem with message msg gives "Line=3: msg", so error reports "Error: Line=3:
		// msg".
		return "Line=" + spe.getLineNumber() + ": " + spe.getMessage();
	}
	
	public void error(SAXParseException spe) throws SAXException {
		String message = "Error: " + getParseExceptionInfo(spe);
		log.error(message, spe);
		throw new SAXException(message);
	}
	
	public void fatalError(SAXParseException spe) throws SAXException {
		String message = "Fatal Error: " + getParseExceptionInfo(spe);
		log.fatal(message, spe);
		throw new SAXException(message);
	}
	
	public void warning(SAXParseException spe) throws SAXException {
		log.info("Warning!", spe);
		
		if (out != null) {
			out.println("Warning: " + getParseExceptionInfo(spe));
		}
	}
}
