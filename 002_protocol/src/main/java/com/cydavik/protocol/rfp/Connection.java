package com.cydavik.protocol.rfp;

import com.cydavik.protocol.csc.DeviceInfo;

import java.io.IOException;
import java.net.SocketException;

/**
 * @interface Connection	public abstract It represents a connection to a CSC.
 *                    <br>
 * 
 */
public interface Connection {

	/**
	 * Closes this Connection
	 * 
	 * @throws IOException if closing fails
	 * @see java.net.Socket#close().
	 * 
	 */
	public void close() throws IOException;

	/**
	 * @return true iff this Connection is closed.
	 * 
	 */

	public boolean isClosed();

	/**
	 * Returns a DeviceInfo object that represents the CSC's version,
	 * capabilities, device type, extended information, etc.
	 * 
	 * @return device info
	 */
	public DeviceInfo getDeviceInfo();

	/**
	 * Set the socket timeout to the given number of milliseconds. Setting a
	 * specified timeout value enables Read or Write call on the associated
	 * socket to block for only as long as the timeout value.
	 * 
	 * @param timeout
	 *            is the specified timeout, in milliseconds
	 * @throws SocketException
	 */
	public void setSoTimeout(int timeout) throws SocketException;

	/**
	 * Creates a client-side service allowing clients to send commands to Remote
	 * Firmware update The client may not interleave commands on a single
	 * connection (unless a service is closed) and a client may only open one
	 * service per connection.
	 * 
	 * @return service
	 */
	public FileService createFileService() throws RfpException;
}
