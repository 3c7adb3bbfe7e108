/*
 * Builds the XML text of a single protocol command and pairs it with the processor that will parse
 * the reply, plus optional protocol information and a post-command instruction. The static
 * prepareCommand methods make a self-closing element from the command name and any attributes,
 * escaping values through prepareQuotedString. For example, prepareCommand("CSC_Test2",
 * {"Encrypted","ClearText"}, {"a","b"}) yields <CSC_Test2 Encrypted="a" ClearText="b"/>.
 */
package com.cydavik.protocol.csc.spi;

public class CscCommand {

	protected String m_Command = null;
	protected CscCommandProcessor m_CommandProcessor = null;
	protected ProtocolInfo m_CommandProtocolInfo = null;
	protected String m_PostCommandInstruction = null;
	
	/**
	 * Escapes the five XML special characters for use inside a double-quoted attribute. The
	 * ampersand is replaced first, so the ampersands of entities added afterwards are not escaped
	 * again. The later loops rescan from the start and still end, because no replacement text
	 * contains the character being replaced.
	 */
	protected static String prepareQuotedString(String string) {
		// Initial scan
		StringBuffer buffer = new StringBuffer(string);
		// Replace "&"
		int pos = -1;
		while ((pos = buffer.indexOf("&", pos)) >= 0) {
			buffer.replace(pos, pos + 1, "&amp;");
			// Steps past the '&' just written, so the next search starts inside the entity rather
			// than on it; for example, a&b becomes a&amp;b and the search resumes at index 2.
			pos++;
			if (pos >= buffer.length() - 1) break;
		}
		// Replace "<"
		while ((pos = buffer.indexOf("<")) >= 0) {
			buffer.replace(pos, pos + 1, "&lt;");
		}
		// Replace ">"
		while ((pos = buffer.indexOf(">")) >= 0) {
			buffer.replace(pos, pos + 1, "&gt;");
		}
		// Replace """
		while ((pos = buffer.indexOf("\"")) >= 0) {
			buffer.replace(pos, pos + 1, "&quot;");
		}
		// Replace "'"
		while ((pos = buffer.indexOf("'")) >= 0) {
			buffer.replace(pos, pos + 1, "&apos;");
		}
		// Return the result
		return buffer.toString();
	}
	
	public static String prepareCommand(String command) {
		return "<" + command.trim() + "/>";
	}
	
	public static String prepareCommand(String command, String paramName, String paramValue) {
		return "<" + command.trim() + " " + paramName.trim() + "=\"" + prepareQuotedString(paramValue) + "\"/>";
	}
	
	public static String prepareCommand(String command, String[] paramNames, String[] paramValues) {
		StringBuffer sb = new StringBuffer();
		sb.append('<');
		sb.append(command.trim());
		// Each name is paired with the value at the same index; the command and names are trimmed,
		// while values are only escaped.
		for (int i = 0; i  < paramNames.length; i++) {
			sb.append(' ');
			sb.append(paramNames[i].trim());
			sb.append("=\"");
			if (i < paramValues.length) {
				sb.append(prepareQuotedString(paramValues[i]));
				sb.append('"');
			}
		}
		sb.append("/>");
		return sb.toString();
	}
	
	public CscCommand(String command, CscCommandProcessor commandProcessor) {
		m_Command = command;
		m_CommandProcessor = commandProcessor;
		m_CommandProtocolInfo = null;
		m_PostCommandInstruction = null;
	}
	
	public CscCommand(String command, CscCommandProcessor commandProcessor, ProtocolInfo protocolInfo) {
		m_Command = command;
		m_CommandProcessor = commandProcessor;
		m_CommandProtocolInfo = protocolInfo;
		m_PostCommandInstruction = null; 
	}
	
	public CscCommand(String command, CscCommandProcessor commandProcessor, ProtocolInfo protocolInfo, String postCommandInstruction) {
		m_Command = command;
		m_CommandProcessor = commandProcessor;
		m_CommandProtocolInfo = protocolInfo;
		m_PostCommandInstruction = postCommandInstruction; 
	}

	public String getCommand() { return m_Command; }

	public CscCommandProcessor getCommandProcessor() { return m_CommandProcessor; }
	
	public ProtocolInfo getCommandProtocolInfo() { return m_CommandProtocolInfo; }

	public String getPostCommandInstruction() { return m_PostCommandInstruction; }

}
