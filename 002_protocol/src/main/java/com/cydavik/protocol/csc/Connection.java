package com.cydavik.protocol.csc;

import com.cydavik.protocol.util.StringEnumeration;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.Key;

/**
 * Cydavik CSC session connection interface.
 *
 */
public interface Connection
{
    /**
     * Close this connection.
     *
     * @throws IOException if there is an error closing the connection
     */
    public void close() throws IOException;
    
    /**
     * Return true if this connection is closed
     *
     */
    public boolean isClosed();
    
    /**
     * Detach the network socket from this connection, saving a
     * reference.  If no reference is retained, the only way to close
     * the socket is to get a reference to the actual socket and call
     * its close() method.  Be sure to call close() on this object
     * though!
     * 
     * @return network socket belonging to this connection.
     */
    public Socket detachAndClose();

    /**
     * Set the read timeout for the Connection. If the timeout expires the operation 
     * on this connection will throw {@link java.io.InterruptedIOException InterruptedIOException}.
     * Note: setting the timeout value to 0 will disable the timeout
     *
     * @param milliseconds timeout in milliseconds to use for this connection
     *
     * @throws SocketException if there is an error while setting option for the socket
     */
    public void setSoTimeout(int milliseconds) throws java.net.SocketException;
    
    /**
     * @param dontStartSSL only for debugging purpose to not allow StartSSL command to be send
     * 
     */
    public void setDontStartSSL(boolean dontStartSSL);

    
    /**
     * Gets the device info from the remote device.
     * 
     * @return Device info from the device
     */
    public DeviceInfo getDeviceInfo() throws CscException;
    
    /**
     * Gets supported protocols from device.
     * 
     * @return The list of supported protocols.
     */
    public StringEnumeration getSupportedProtocols() throws CscException;

    /**
     * Gets supported protocol info for given protocol from the device.
     * 
     * @param protocol The protocol to get the info for.
     * @return The info for the given protocol.
     */
    public ProtocolInfo getProtocolInfo(String protocol) throws CscException;

    /**
     * Starts session for protocol specified during the connect.
     * 
     * @param username The name of the user.
     * @param challengeHandler The authentication challenge handler.
     * @return The socket associated with the session.
     * @throws CscException
     */
    public Socket startSession(String username, AuthChallengeHandler challengeHandler) throws CscException, IOException;
    
    /**
     * Starts session for protocol specified during the connect.
     * 
     * @param username The name of the user.
     * @param password The password of the user.
     * @param diffedSessionKey The session key.
     * @return The socket associated with the session.
     * @throws CscException
     */
    public Socket startSession(String username, String password, Key diffedSessionKey) throws CscException, IOException;
    
    /**
     * Returns the session socket.
     */
    public Socket getSessionSocket();
    
    /**
     * Returns the not encrypted socket.
     */
    public Socket getNotEncryptedSocket();
}
