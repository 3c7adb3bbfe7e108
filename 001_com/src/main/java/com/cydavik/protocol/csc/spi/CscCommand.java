/*
 * Builds the XML strings sent as CSC commands, and bundles one such string with the processor that
 * parses its reply, optional protocol information and an optional follow-up instruction. The
 * prepareCommand overloads emit self-closing elements with trimmed names and pass every attribute
 * value through prepareQuotedString. Callers such as the auth processor wrap the result in a
 * CscCommand and send it over the connection.
 */
package com.cydavik.protocol.csc.spi;

/**
 * This class holds command information (string)
 * Optional protocol information dedicated to this command
 * Associated command processor
 * And optional next instruction to executed together with, or after, the
 * response to this command is received.
 */

public class CscCommand {
	protected String				m_Command					= null;
	protected CscCommandProcessor	m_CommandProcessor			= null;
	protected ProtocolInfo			m_CommandProtocolInfo		= null;
	protected String				m_PostCommandInstruction	= null;
	
	/**
	 * Escapes the five XML special characters, ampersand first so the ampersands of entities added
	 * later are not escaped again: a<"b'&c becomes a&lt;&quot;b&apos;&amp;c.
	 */
	protected static String prepareQuotedString(String quoted) {
		StringBuffer buff = new StringBuffer(quoted);
		
		// First replace "&" tags
		for (int index = -1; (index = buff.indexOf("&", index)) >= 0;) {
			buff.replace(index, index + 1, "&amp;");
			index++;
			if (index >= (buff.length() - 1))
				break;
		}
		
		// Each of these searches starts again from the beginning; they still end because the
		// inserted entity never holds the character being searched for.
		for (int index = -1; (index = buff.indexOf("<")) >= 0; index++) {
			buff.replace(index, index + 1, "&lt;");
		}
		
		for (int index = -1; (index = buff.indexOf(">")) >= 0; index++) {
			buff.replace(index, index + 1, "&gt;");
		}
		
		for (int index = -1; (index = buff.indexOf("\"")) >= 0; index++) {
			buff.replace(index, index + 1, "&quot;");
		}
		
		for (int index = -1; (index = buff.indexOf("'")) >= 0; index++) {
			buff.replace(index, index + 1, "&apos;");
		}
		
		return buff.toString();
	}
	
	public static String prepareCommand(String name) {
		return new StringBuffer().append("<").append(name.trim()).append("/>").toString();
	}
	
	/**
	 * Gives <name attr="value"/> with the name and attribute name trimmed and the value escaped.
	 */
	public static String prepareCommand(String name, String attrName, String attrValue) {
		return new StringBuffer().append("<").append(name.trim()).append(" ").append(
				attrName.trim()).append("=\"").append(prepareQuotedString(attrValue)).append("\"/>")
				.toString();
	}
	
	/**
	 * Names and values pair by index, so {"Encrypted","ClearText"} with {"q+=","Zg=="} gives
	 * <CSC_Test2 Encrypted="q+=" ClearText="Zg=="/>; values past the last name are ignored.
	 */
	public static String prepareCommand(String name, String[] attrNames, String[] attrValues) {
		StringBuffer buff = new StringBuffer();
		
		buff.append('<');
		buff.append(name.trim());
		
		for (int i = 0; i < attrNames.length; i++) {
			buff.append(' ');
			buff.append(attrNames[i].trim());
			buff.append('=');
			buff.append('"');
			
			if (i < attrValues.length) {
				buff.append(prepareQuotedString(attrValues[i]));
				buff.append('"');
			}
		}
		
		buff.append('/');
		buff.append('>');
		
		return buff.toString();
	}
	
	/**
	 * The shorter constructors leave the protocol information and the post-command instruction
	 * null.
	 */
	public CscCommand(String cmd, CscCommandProcessor processor) {
		m_Command = cmd;
		m_CommandProcessor = processor;
		m_CommandProtocolInfo = null;
		m_PostCommandInstruction = null;
	}
	
	public CscCommand(String cmd, CscCommandProcessor processor,
			ProtocolInfo protocolInfo) {
		m_Command = cmd;
		m_CommandProcessor = processor;
		m_CommandProtocolInfo = protocolInfo;
		m_PostCommandInstruction = null;
	}
	
	public CscCommand(String cmd, CscCommandProcessor processor,
			ProtocolInfo protocolInfo, String postCommandInstruction) {
		m_Command = cmd;
		m_CommandProcessor = processor;
		m_CommandProtocolInfo = protocolInfo;
		m_PostCommandInstruction = postCommandInstruction;
	}
	
	// public methods
	
	public String getCommand() {
		return m_Command;
	}
	
	public CscCommandProcessor getCommandProcessor() {
		return m_CommandProcessor;
	}
	
	public ProtocolInfo getCommandProtocolInfo() {
		return m_CommandProtocolInfo;
	}
	
	public String getPostCommandInstruction() {
		return m_PostCommandInstruction;
	}
}
