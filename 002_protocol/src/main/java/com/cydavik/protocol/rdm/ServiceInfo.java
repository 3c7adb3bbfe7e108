package com.cydavik.protocol.rdm;

/**
 * Generic service info. 
 * Any service provides it's own client and server version numbers.
 * 
 *
 */
public interface ServiceInfo {
	
	/**
	 * Get the service name.
	 * @return the name.
	 */
	String getName();
	
	/**
	 * Get the service description.
	 * @return the description.
	 */
	String getDescription();

	/**
	 * Get the major version number of the client part of this service.
	 * @return client's major version number.
	 */
	int getClientMajorVersion();

	/**
	 * Get the minor version number of the client part of this service.
	 * @return client's minor version number.
	 */
	int getClientMinorVersion();

	/**
	 * Get the major version number of the server part of this service.
	 * @return server's major version number.
	 */
	int getServerMajorVersion();

	/**
	 * Get the minor version number of the server part of this service.
	 * @return server's minor version number.
	 */
	int getServerMinorVersion();

}
