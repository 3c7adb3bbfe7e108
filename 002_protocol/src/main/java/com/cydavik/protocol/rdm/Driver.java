package com.cydavik.protocol.rdm;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;

import java.io.IOException;

/**
 * The entry point of work with the device using Cydavik Dominion Protocol.
 * It gives access to the real device communication layer, to set/get setting of published parameters, to 
 * change modified parameters state on the device, 
 * to get device virtual interfaces for various services such as Database service, Notify service etc. 
 * 
 *
 */
public interface Driver {
	
	/**
	 * Connecting to the device using the specified IP-address or domain name, the port number, user name and 
	 * a password. After successful establishing connection returns the Connection object.
	 *  
	 * @param address the interface address
	 * @param port the port number
	 * @param user the user name
	 * @param password the password
	 * @param socketConnectionTimeout connection establish timeout in ms
	 * @param socketReadTimeout socket read timeout in ms
	 * @return connection
	 * @throws ProtocolException general protocol exception
	 * @throws RdmException RDMP specific protocol exception
	 * @throws CscException CSC specific exception
	 * @throws IOException General I/O exception. 
	 */
	Connection connect(String address, int port, String user, String password, int socketConnectionTimeout, int socketReadTimeout) 
							throws ProtocolException, RdmException, CscException, IOException;

	/**
	 * Connecting to the device using the specified IP-address or domain name, the port number, user name and 
	 * a password. Password is a user supplied implementation of authentication challenge handler.
	 * After successful establishing connection returns the Connection object. 
	 * @param address the interface address
	 * @param port the port number
	 * @param handler the authentication callback handler where user code resides.
	 * @param socketConnectionTimeout connection establish timeout in ms
	 * @param socketReadTimeout socket read timeout in ms
	 * @return connection  
	 * @throws ProtocolException general protocol exception
	 * @throws RdmException RDMP specific protocol exception
	 * @throws CscException CSC specific exception
	 * @throws IOException General I/O exception. 
	 */
	Connection connect(String address, int port, AuthChallengeHandler handler, int socketConnectionTimeout, int socketReadTimeout) 
							throws ProtocolException, RdmException, CscException, IOException;

	/**
	 * Connecting to the device using the specified session info. After successful establishing connection 
	 * returns the Connection object.
	 *  
	 * @param session the unique session info received after successful login.
	 * @param socketConnectionTimeout connection establish timeout in ms
	 * @param socketReadTimeout socket read timeout in ms
	 * @return connection
	 * @throws ProtocolException general protocol exception
	 * @throws RdmException RDMP specific protocol exception
	 * @throws CscException CSC specific exception
	 * @throws IOException General I/O exception. 
	 */
	Connection connect(Session session, int socketConnectionTimeout, int socketReadTimeout)
							throws ProtocolException, RdmException, CscException, IOException;
	
	/**
	 * Get the major version of RDM protocol.
	 * @return major version id.
	 */
	int getMajorVersion();

    /**
     * Get the minor version of RDM protocol.
     * @return minor version id.
     */
	int getMinorVersion();
	
	/**
	 * Returns the time to wait on responses from the server for CMD command.
	 */
	int getWaitForCMDResponse();
	
	/**
	 * Sets the time to wait on responses from the server for CMD command.
	 * @param waitForCMDResponse
	 */
	void setWaitForCMDResponse(int waitForCMDResponse);
	
}
