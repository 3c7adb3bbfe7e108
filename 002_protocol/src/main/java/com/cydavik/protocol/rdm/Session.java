package com.cydavik.protocol.rdm;

import com.cydavik.protocol.csc.DeviceInfo;

import java.net.InetAddress;
import java.security.Key;

/**
 * The Session is created by two-phase authentication process and is a unique entity on the device, 
 * bound to the IP-address of the client computer, from which connection is established.
 * User can use different sessions with one account.
 *  
 *
 */
public interface Session {
	
	/**
	 * Get the session identifier.
	 * 
	 * @return the session id.
	 */
	String getId();
	
	/**
	 * Get the session key
	 * 
	 * @return the session key.
	 */
	Key getKey();
	
	/**
	 * Get the address, that the address of client computer
	 * that established session with a device from which it was created.
	 * 
	 * @return the IP-address.
	 */
	InetAddress getInetAddress();
	
	/**
	 * Get the port of a client.
	 * 
	 * @return the port number.
	 */
	int getPort();
	
	/**
	 * Check if session is closed.
	 * 
	 * @return <code>true</code> if session is closed, <code>false</code> otherwise.
	 */
	boolean isClosed();
	
	/**
	 * Get the device info.
	 * 
	 * @return the device info.
	 */
	public DeviceInfo getDeviceInfo();
	
}
