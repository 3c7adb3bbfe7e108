package com.cydavik.protocol.rdm;

import java.io.IOException;

/**
 * The service represents different interactive modes of work between the client and the device.
 * 
 *
 */
public interface Service {
	
	/**
	 * Closes the service.
	 *
	 */
	public void close() throws IOException, RdmException;

	/**
	 * Returns the status of service: opened or closed.
	 * 
	 * @return <code>true</code> if the service is closed, otherwise returns <code>false</code>. 
	 * @throws RdmException
	 * @throws IOException
	 */
	public boolean isClosed() throws IOException, RdmException;

	/**
	 * Returns information about the service: name, description and version numbers.
	 * 
	 * @return info about service
	 */
	public ServiceInfo getInfo();
	
}
