package com.cydavik.protocol.trsp;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.rdm.Session;

import java.io.IOException;

/**
 * Factory for Connection objects. Each connect overload only differs in how the client
 * authenticates.
 */
public interface Driver {
	/**
	 * Connects to RDM server using an authentication challenge handler.
	 * @param host TCP/IP host
	 * @param port TCP/IP port
	 * @param authhandler New client authorization handler
	 * @param timeout Socket timeout
	 * @param rdmversion The highest RDM version supported by the client.
	 * @return TCP/IP RDM Connection
	 * @throws IOException Signals an I/O error
	 */
	public Connection connect(String host, int port, AuthChallengeHandler authhandler, int timeout, int rdmversion) throws ProtocolException, CscException, IOException;
	
	/**
	 * Connects to RDM server using user/password authentication.
	 * @param host TCP/IP host
	 * @param port TCP/IP port
	 * @param user Username
	 * @param pass Password
	 * @param timeout Socket timeout
	 * @param rdmversion The highest RDM version supported by the client.
	 * @return TCP/IP RDM Connection
	 * @throws IOException Signals an I/O error
	 */
	public Connection connect(String host, int port, String user, String pass, int timeout, int rdmversion) throws ProtocolException, CscException, IOException;
	
	/**
	 * Connects to RDM server using an already existing authenticated rdm-Session.
	 * @param session The authenticated Session
	 * @param timeout Socket timeout
	 * @param rdmversion The highest RDM version supported by the client.
	 * @return TCP/IP RDM Connection
	 * @throws IOException Signals an I/O error
	 */
	public Connection connect(Session session, int timeout, int rdmversion) throws ProtocolException, CscException, IOException;
	
	/**
	 * These return the version of the driver itself, not the rdmversion a caller passes to
	 * connect.
	 */
	public int getMajorVersion();
	public int getMinorVersion();
}
