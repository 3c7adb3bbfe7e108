package com.cydavik.protocol.rdm;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.util.StringEnumeration;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Rdm connection.
 * It is a socket level connection. It starts at the protocol negotiation 
 * process. After connection established the connection can create any 
 * number of services, also can get information about any service, supported 
 * by the connection. 
 * 
 * Connection completes when any service will be closed or when 
 * user closes connection explicitely by calling close() method.
 * 
 *
 */
public interface Connection {

	/**
	 * Close connection. Closing connection implies closing all it's services.
	 */
	void close() throws IOException, RdmException;
	
	/**
	 * Check if the connection is closed. 
	 * @return true if the connection is closed, false otherwise
	 */
	boolean isClosed() throws RdmException;
	
	/**
	 * Get information about device that this csc connection serves.
	 */
	DeviceInfo getDeviceInfo();
	
	/**
	 * Set socket timeout in millisecond. 
	 */
	void setSoTimeout(int timeout) throws SocketException;
	
	/**
	 * Get names of services, supported by this connection.
	 */
	StringEnumeration getSupportedServices() throws RdmException;

	/**
	 * Create service with the specified name.
	 */
	Service createService(String service) throws RdmException;

	/**
	 * Get information about service with specified name.
	 * @param service - service name
	 * @return info about service
	 * @throws RdmException
	 */
	ServiceInfo getServiceInfo(String service) throws RdmException;

	/**
	 * Sets up the notification channel of this connection. It is declared to throw both I/O and
	 * RDM errors, so callers must handle a failure at either the socket or the protocol level.
	 */
	void configureNotifyConnection() throws IOException, RdmException;

	/**
	 * Exposes the socket this connection runs over. A caller that closes it or changes its
	 * settings does so behind the connection's back, bypassing close() and setSoTimeout().
	 */
	Socket getSocket();

}
