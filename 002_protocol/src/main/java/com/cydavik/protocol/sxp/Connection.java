package com.cydavik.protocol.sxp;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.sxp.spi.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * <code>Connection</code> represents interface for the SXP connection.
 * Within an interface you can get  <code>Console Input/Output Streams</code>
 * and also you can operate the number of commands 
 * (see <code>CommandProcessor</code>).
 * Also you have possibility to listen response from the device
 * via <code>ResponseListener</code>.    
 */
public interface Connection {

    /**
    * Closes the connection.
    */
    public void close() throws IOException;

    /**
    * Test for the status of the connection.
    *
    * @return      boolean value indicates state of a connection,
    * 			where TRUE means <code>closed</code> and FALSE <code>opened</code>.
    */
    public boolean isClosed();

	/**
	 * Returns a Device Information Object.
	 * 
	 * @return DeviceInfo Object
	 */
	public DeviceInfo getDeviceInfo();
	
	/**
	 * Set the TCP timeout for a <code>Connection</code>.
	 * 
	 * @param timeOut TCP timeOut in miliseconds.
	 */
	public void setSoTimeout(int timeOut) throws SocketException;
	
	/**
	 * Get underline stream to receive data from the remote target.
	 * 
	 * @return input stream (<code>InputStream</code>). 
	 */
	public InputStream getConsoleInput();

	/**
	 * Get underline stream to send data to the remote target.
	 * 
	 * @return output stream (<code>OutputStream</code>). 
	 */
	public OutputStream getConsoleOutput();

	/**
	 * Returns commands processor instance.
	 * 
	 * @return dispatcher instance of a CommandProcessor interface. 
	 */
	public CommandProcessor getCommandProcessor();
	
	/**
	 * Add a ResponseListener to the Response Thread
	 * 
	 * @param dispatcher instance of a ResponseListener.
	 */
	public void addResponseListener(ResponseListener dispatcher);
	
	/**
	 * Remove a ResponseListener from a Response Thread
	 * 
	 * @param dispatcher instance of a ResponseListener.
	 */
	public void removeResponseListener(ResponseListener dispatcher);

	/**
	 * Get information about logged in user (username, fullname, privileges). 
	 * Note: if session was key based authentication -
	 *       return information about server execution user.
	 *
	 * @return information about logged user.
	 */
	public UserInfo getUserInfo();

	/**
	 * Set error handler. It must be set to know when somethings wrong with the connection.
	 * By default stack trace is printed out.
	 */
	public void setErrorHandler(ErrorHandler errorHandler);

	/**
	 * Get name of the currently opened port.
	 */
	public String getPortName();

	/**
	 * Get connected console initial emulation type.
 	 *
	 * @return initial emulation type.
	 */
	public String getInitialEmulationType();

	/**
	 * Gets the banner that should be sent to the user when logging in.
	 */
	public Banner getBanner();
}
