package com.cydavik.protocol.sxp;

/**
 * Interface for commands which can be sent to SX server
 *
 */
public interface CommandProcessor {

	/** 
	 * Sends GetHistory command
	 */
	public void getHistory();

	/** 
	 * Sends ClearHistory command
	 */
	public void clearHistory();

	/** 
	 * Sends GetWriteAccess command
	 */
	public void getWriteAccess();

	/** 
	 * Sends GetWriteLock command
	 */
	public void getWriteLock();

	/**
	 * Sends WriteUnlock command
	 */
	public void writeUnlock();

	/** 
	 * Sends SendMessage command
	 */
	public void sendMessage(String msg, String encoding);

	/** 
	 * Sends Break signal
	 */
	public void sendBreak();

	/** 
	 * Sends 1508 command
	 */
	public void send1508();

	/** 
	 * Sends banner consent
	 */
	public void sendBannerConsent(boolean accepted);
	
	/** 
	 * Sends GetPowerStatus command
	 */
	public void getPowerStatus();

	/**
	 * Sends SetPowerStatusOn command
	 */
	public void setPowerStatusOn();
	
	/**
	 * Sends SetPowerStatusOff command
	 */
	public void setPowerStatusOff();
	
	/**
	 * Sends Heartbeat command
	 */
	public void sendHeartbeat();

    /**
     * Opcode of the heartbeat command
     */
    public static final int PRO_C_KEEP_ALIVE = 5000;

}
