package com.cydavik.protocol.sxp;

import java.util.List;

/**
 * <code>ResponseListener</code> represents the interface for Response listener.
 * Within an interface you can get the number of appropriate responses 
 * containing state of a device.
 *
 * @see com.cydavik.protocol.sxp.Connection
 * @see com.cydavik.protocol.sxp.UserInfo
 */
public interface ResponseListener {

	/**
	 * Call back to pull out a List of Connected users & a count of them.
	 * 
	 * @param users a List of users.
	 * @param count number of users.
	 */
	public void userListRecieved(List users, int count);
	
	/**
	 * Get information about rejected write access command.
	 * 
	 * @param command rejected command name.
	 * @param reason text description of the failure.
	 */
	public void getWriteAccessFailed(String command, String reason);
	
	/**
	 * Call back to notify the client of a rejected or heldback write access. 
	 * 
	 */
	public void getWriteLock(boolean writeLock);
	
	/**
	 * Call back to pull out a Close Session response from the SX.
	 * 
	 * @param sessionId session identifier.
	 */
	public void closeSession(String sessionId);
	
	/**
	 * Call back to pull out a Message response from the SX.
	 * 
	 * @param sender sender (User) who posted message.
	 * @param message message text (all type of messages are sent as text). 
	 */
	public void messageArrived(String sender, String message);

	/**
	 * Notifies about successful delivery of a break to server.
	 */
	public void sendBreakAck();
		
	/**
	 * Call back to pull out a Set Emulation Type command-response from the SX.
	 * 
	 * @param emulation name of console incoming emulation type.
	 */
	public void setEmulationType(String emulation);
	
	/**
	 * Call back to handle display text only breakable VT100 command-response from the SX.
	 */
	public void process1506();
	
	/**
	 * Call back to pull out the ucs-style power status (as opposed to ipmi)
	 * Callback is required to handle both Get and Write Ucs Power Status commands
	 * @param status power status reported by the target
	 */
	public void getPowerStatus(int status);
	
	/**
	 * Call back to pull out the ucs-style power cycle (as opposed to ipmi)
	 * Callback is required to handle both Get and Write Ucs Power Status commands
	 * @param feature power cycle value reported by the target
	 */
	public void cyclePower(int feature);

	/**
	 * Server may want client to encode its rx/tx streams using specific encoding.
	 * This encoding will be used as a native abstraction.
	 * E.g. if cient receives encoding dispatcher from server,
	 * it converts rx stream and provides listener (Interface,
	 * which connceted to this dispatcher), with getOutputText
	 * and getOutputLine methods which get text acording to
	 * received encoding set.
	 * @return the encoding method (see com.cydavik.encoding) implemented by the server
	 */
	public String getEncoding();
}
