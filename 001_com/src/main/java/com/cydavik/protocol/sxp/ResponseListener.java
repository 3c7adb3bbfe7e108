package com.cydavik.protocol.sxp;

import java.util.List;

/**
 * ResponseListener interface
 *
 */
public interface ResponseListener {

	/**
	 * Called when when list of established sessions is retrieved
	 * @param users array of structs user name, full name, privileges
	 */
	public void userListRecieved(List users, int currentIndex);

	/**
	 * Called when GetWriteLockFailed is received
	 * @param message error message
	 * @param hostPort host name and port number of the process who got a write lock
	 */
	public void getWriteAccessFailed(String message, String hostPort);

	/**
	 * Called when GetWriteLock is received
	 * @param success true, if success
	 */
	public void getWriteLock(boolean success);

	/**
	 * Called when session was terminated by server
	 * @param message termination reason
	 */
	public void closeSession(String message);
	
	/**
	 * Called when a message is arrived
	 * @param text text of message
	 * @param label message label
	 */
	public void messageArrived(String text, String label);
	
	/**
	 * Called when BreakAck is received
	 */
	public void sendBreakAck();

	/**
	 * Called when SetPortEmulationType is received
	 * @param emulationType
	 */
	public void setEmulationType(String emulationType);

	/**
	 * Called when Process 1506 is received
	 */
	public void process1506();
	
	/**
	 * Called when power status is retrieved
	 * @param status
	 */
	public void getPowerStatus(int status);
	
	/**
	 * Called when power cycle response is received
	 * @param outlet
	 */
	public void cyclePower(int outlet);
	
	/**
	 * Returns encoding to be used for string conversion responses
	 */
	public String getEncoding();
	
	/**
	 * Heartbeat message received
	 */	
	public void heartbeatAck();
	
	/**
	 * Checks heartbeat
	 */	
	public void checkHeartbeat();
}
