package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.util.spi.IntStack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This object encapsulates command processing.
 */
public abstract class CscCommandProcessor implements ContentHandler {
	protected Connection	m_Connection	= null;
	protected CscCommand	m_Command		= null;
	protected IntStack		m_Stack			= new IntStack();
	
	// Static helper methods
	
	protected static String getSafeAttribute(String attrName, Attributes atts) {
		if ((atts == null) || (attrName == null))
			return null;
		
		int index;
		
		for (index = 0; index < atts.getLength(); index++) {
			if (attrName.equalsIgnoreCase(atts.getQName(index)))
				return atts.getValue(index);
		}
		
		return null;
	}
	
	// Helper state management
	
	protected void pushState(int aState) {
		m_Stack.push(aState);
	}
	
	protected int popState() {
		return m_Stack.pop();
	}
	
	protected int getState() {
		return m_Stack.peek();
	}
	
	public abstract void startCommand();
	
	public abstract void endCommand();
	
	public abstract void startElement(String nsURI, Attributes atts);
	
	public abstract void endElement(String nsURI);
	
	public abstract void characters(String data);
	
	public void whitespace(String data) {
		
	}
	
	// ContentHandler Implementation
	
	public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
		characters(new String(arg0, arg1, arg2));
	}
	
	public void endDocument() throws SAXException {
		endCommand();
	}
	
	public void endElement(String arg0, String arg1, String arg2) throws SAXException {
		endElement(arg2);
	}
	
	public void endPrefixMapping(String arg0) throws SAXException {
	}
	
	public void ignorableWhitespace(char[] arg0, int arg1, int arg2) throws SAXException {
		whitespace(new String(arg0, arg1, arg2));
	}
	
	public void processingInstruction(String arg0, String arg1) throws SAXException {
	}
	
	public void setDocumentLocator(Locator arg0) {
	}
	
	public void skippedEntity(String arg0) throws SAXException {
	}
	
	public void startDocument() throws SAXException {
		startCommand();
	}
	
	public void startElement(String arg0, String arg1, String arg2, Attributes arg3)
			throws SAXException {
		startElement(arg2, arg3);
	}
	
	public void startPrefixMapping(String arg0, String arg1) throws SAXException {
	}
	
	// setters and getters
	
	public Connection getConnection() {
		return m_Connection;
	}
	
	public CscCommand getCommand() {
		return m_Command;
	}
	
	protected void setConnection(Connection connection) {
		m_Connection = connection;
	}
	
	protected void setCommand(CscCommand command) {
		m_Command = command;
	}
}
