package com.cydavik.protocol.rfp;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.rdm.Session;

import java.io.IOException;

/**
 * Opens RFP connections to a CSC in three ways: by domain and port with a challenge handler, with
 * a plain username and password, or over an existing RDM session. Each overload returns a new
 * Connection, and each takes a socket read timeout alongside the connection timeout.
 */
public interface Driver {
	
	/**
	 * Make Connection for RFP.
	 * Exceptions at Port Connect failure, certification violation, SSL handshake failure, Invalid characters in command sequence length fields,
	 * invalid message sequence length field value, authentication failure(invalid credentials, unexpected message sequence number),
	 * message receive errors (socket, input/output)
	 * 
	 * @param Domain
	 * 				Connection targetDomain
	 * @param Port
	 * 				the cscId to connect to
	 * @param Callback Handler
	 * 				Authentication Callback Handler
	 * @param socketConnectionTimeout
	 * 				Connection Timeout
	 * @param socketReadTimeout
	 * 				Socket Read Timeout
	 * @return a new Connection.
	 * @throws ProtocolException etc..
	 * @see java.net.Socket. <br>
	 * 
	 */
	public Connection connect(String targetDomain, int targetPort, AuthChallengeHandler handler,
			int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, RfpException, CscException, IOException;
	
	/**
	 * @param Domain
	 * 				Connection targetDomain
	 * @param Port
	 * 				the cscId to connect to
	 * @param Username
	 * 				User Name
	 * @password Password
	 * 				Password
	 * @param socketConnectionTimeout
	 * 				Connection Timeout
	 * @param socketReadTimeout
	 * 				Socket Read Timeout
	 * @return a new Connection.
	 * @throws ProtocolException etc...
	 * @see java.net.Socket.
	 * 
	 */
	public Connection connect(String targetDomain, int targetPort, String targetUsername,
			String targetPassword, int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, RfpException, CscException, IOException;
		
	
	
	/**
	 * @param Session
	 * 				RDM Session	
	 * @param socketConnectionTimeout
	 * 				Connection Timeout	
	 * @param socketReadTimeout
	 * 				Socket Read Timeout
	 * @return a new Connection.
	 * @throws ProtocolException etc....
	 * 
	 */
	public Connection connect(Session session, int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, RfpException, CscException, IOException;
	
	
	/**
	 * Major version of this driver implementation.
	 */
	public int getMajorVersion();
	
	/**
	 * Minor version of this driver implementation.
	 */
	public int getMinorVersion();
}
