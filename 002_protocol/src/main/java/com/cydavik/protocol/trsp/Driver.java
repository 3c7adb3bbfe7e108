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
	 * @param socketConnectionTimeout TCP socket connection timeout in milliseconds
	 * @param socketReadTimeout TCP socket read timeout in milliseconds
	 * @return TCP/IP RDM Connection
	 * @throws IOException Signals an I/O error
	 */
	public Connection connect(String host, int port, AuthChallengeHandler authhandler, int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, CscException, IOException;
	
	/**
	 * Connects to RDM server using user/password authentication.
	 * @param host TCP/IP host
	 * @param port TCP/IP port
	 * @param user Username
	 * @param pass Password
	 * @param socketConnectionTimeout TCP socket connection timeout in milliseconds
	 * @param socketReadTimeout TCP socket read timeout in milliseconds
	 * @return TCP/IP RDM Connection
	 * @throws IOException Signals an I/O error
	 */
	public Connection connect(String host, int port, String user, String pass, int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, CscException, IOException;
	
	/**
	 * Connects to RDM server using an already existing authenticated rdm-Session.
	 * @param session The authenticated Session
	 * @param socketConnectionTimeout TCP socket connection timeout in milliseconds
	 * @param socketReadTimeout TCP socket read timeout in milliseconds
	 * @return TCP/IP RDM Connection
	 * @throws IOException Signals an I/O error
	 */
	public Connection connect(Session session, int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, CscException, IOException;
	
	/**
	 * These return the version of the driver itself, not the protocol version used on the
	 * connection.
	 */
	public int getMajorVersion();
	public int getMinorVersion();
}
