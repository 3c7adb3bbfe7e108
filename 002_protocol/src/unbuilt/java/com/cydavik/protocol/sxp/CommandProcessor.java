package com.cydavik.protocol.sxp;

/**
 * Interface for sending commands from client to server.
 */
public interface CommandProcessor {

	/**
	 * Get console buffer content.
	 */
	public void getHistory();
	
	/**
	 * Clear console buffer.
	 */
	public void clearHistory();
	
	/**
	 * Get write access to the device. Either device or
	 * console target should call this method
	 * immediately after connection established to the
	 * device and before any other functionality,
	 * except monitoring consoles
	 */
	public void getWriteAccess();
	
	/**
	 * Get target write lock. Before executing any write
	 * operation to the specified target (console) clients
	 * MUST acquire write lock for the target. Otherwise
	 * they would not be able to execute write commands
	 * If lock was already acquired server will respond
	 * with failure.
	 */
	public void getWriteLock();
	
	/**
	 * This command will release write lock,
	 * previously acquired for the connected target.
	 */
	public void writeUnlock();
	
	/**
	 * This command is used to send a message to other users.
	 * Message will be posted to all connected users. If message
	 * contains substring ctrl-char then message will be send
	 * to the target. 
 	 * Note: this command is still in compatibility mode -
	 * target is always the connected target. 
	 * 
	 * @param message message to send (max length = 65535).
	 * @param encoding encoding used for the message bytes representation
	 */
	public void sendMessage(String message, String encoding);
	
	/**
	 * This command will send a break to the target.
 	 * Note: this command is still in compatibility mode -
	 * target is always the connected target.
	 */
	public void sendBreak();
	
	/**
	 * Use this command when you want to send ctrl-r to target.
	 */
	public void send1508();

	/**
	 * This comamnd should be sent to the server immediately
	 * after banner message receieved, if send banner flag is 
	 * turned on its value specified the consent (true or false) 
	 * to the banner message (true in case of success) 
	 * 
	 * @param consent value of user's consent
	 */
	public void sendBannerConsent(boolean consent);

	/**
	 * Get power status from the target. Execution result
	 * will be dispatched through listener.
	 */
	public void getPowerStatus();

	/**
	 * Set power status for the target. Execution result
	 * will be dispatched through listener.
	 */
	public void setPowerStatusOn();

	/**
	 * Set power status for the target. Execution result
	 * will be dispatched through listener.
	 */
	public void setPowerStatusOff();

	/**
	 * Sends hearbeat to the SXP Server. Caused server to extend
	 * timeout for the ongoing authenticated user session.
	 */
	public void sendHeartbeat();
					
	
}
