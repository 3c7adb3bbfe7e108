/*
 * Adapts SAX parsing to per-command reply handling by forwarding each ContentHandler callback to a
 * simpler hook. startDocument calls startCommand and endDocument calls endCommand; element events
 * pass only the qualified name, and character data arrives as a String. Subclasses track their
 * parse position on a shared integer state stack through pushState, popState and getState. They
 * reach the connection through getConnection, for example to send follow-up commands.
 */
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
	/**
	 * Set through the protected setters before parsing; null until then.
	 */
	protected Connection	m_Connection	= null;
	protected CscCommand	m_Command		= null;
	protected IntStack		m_Stack			= new IntStack();
	
	// Static helper methods
	
	protected static String getSafeAttribute(String attrName, Attributes atts) {
		// Matches qualified attribute names case-insensitively and returns the first match's
		// value; a null argument or no match gives null.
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
	
	public abstract void startElement(String qName, Attributes atts);
	
	public abstract void endElement(String qName);
	
	public abstract void characters(String data);
	
	/**
	 * Ignorable whitespace is dropped unless a subclass overrides this.
	 */
	public void whitespace(String data) {
		
	}
	
	// ContentHandler Implementation
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		characters(new String(ch, start, length));
	}
	
	public void endDocument() throws SAXException {
		endCommand();
	}
	
	/**
	 * Namespace URI and local name are dropped, so subclasses match on the qualified name only.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		endElement(qName);
	}
	
	public void endPrefixMapping(String prefix) throws SAXException {
	}
	
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		whitespace(new String(ch, start, length));
	}
	
	public void processingInstruction(String target, String data) throws SAXException {
	}
	
	public void setDocumentLocator(Locator locator) {
	}
	
	public void skippedEntity(String name) throws SAXException {
	}
	
	public void startDocument() throws SAXException {
		startCommand();
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		startElement(qName, atts);
	}
	
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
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
