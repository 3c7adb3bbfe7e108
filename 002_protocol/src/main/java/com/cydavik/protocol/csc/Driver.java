package com.cydavik.protocol.csc;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This is the factory for CSC connections. Each connect overload takes the same host, port and
 * timeout in milliseconds, plus an int flag that asks to try SSL. The overloads that take a
 * protocol let devices that negotiate their protocol dynamically be reached with a known protocol.
 * DEFAULT_CSC_PROTOCOL_PORT, which is 5000, is the port the browser test also uses.
 * getMajorVersion() and getMinorVersion() report the driver version so callers can check
 * compatibility before connecting.
 */
public interface Driver
{
    /**
     * Default CSC port is 5000.
     */
    public static final int DEFAULT_CSC_PROTOCOL_PORT = 5000;
    
    /**
     * Connects to the host at the port and time denoted.
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param time the timeout in milliseconds
     * @param flag if true to "try" to use SSL
     */
    public Connection connect(String host, int port, int time, int flag)
            throws com.cydavik.protocol.csc.CscException, java.io.IOException;

    /**
     * Connects to the host at the port and time denoted.
     * Note: you can connect to other CSC capable device (like Electra) that dynamically negotiates protocol.
     *
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param time the timeout in milliseconds
     * @param flag if true to "try" to use SSL
     * @param protocol protocol to negotiate if known.
     */
    public Connection connect(String host, int port, int time, int flag, String protocol)
            throws com.cydavik.protocol.csc.CscException, java.io.IOException;

    /**
     * Connects to the host at the port and time denoted.
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param time the timeout in milliseconds
     * @param flag if true to "try" to use SSL
     */
    public Connection connect(InetAddress host, int port, int time, int flag)
            throws com.cydavik.protocol.csc.CscException, java.io.IOException;
    
    /**
     * Connects to the host at the port and time denoted.
     * Note: you can connect to other CSC capable device (like Electra) that dynamically negotiates protocol.
     *
     * @param host the host to connect to.
     * @param port the port to connect to.
     * @param time the timeout in milliseconds
     * @param flag if true to "try" to use SSL
     * @param protocol protocol to negotiate if known.
     */
    public Connection connect(InetAddress host, int port, int time, int flag, String protocol)
            throws com.cydavik.protocol.csc.CscException, java.io.IOException;
    
    /**
     * Return the major version of the driver.
     */
    public int getMajorVersion();
    
    /**
     * Return the minor version of the driver.
     */
    public int getMinorVersion();

}
