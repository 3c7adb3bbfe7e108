/*
 * Ties together one SX session from two stream pairs. The console pair is handed straight to the
 * caller, while the command pair is driven by a CommandSendThread for output and a ResponseThread
 * for input, plus an optional HeartbeatThread fed by the send thread. Construction starts the
 * worker threads, and close stops them before the sockets are closed on a separate thread. Input
 * and output failures become SXPExceptions with codes SX200 and SX100 for a handler set later
 * through setErrorHandler. Port name, emulation type, banner and user details come from the
 * SXPInit object.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.sxp.CommandProcessor;
import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.ResponseListener;
import com.cydavik.protocol.sxp.SXPException;
import com.cydavik.protocol.sxp.UserInfo;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * SX connection implementation
 *
 */
public class Connection implements com.cydavik.protocol.sxp.Connection {

    private static final Logger log = Logger.getLogger(Connection.class.getName());
    
	private DeviceInfo deviceInfo;
	private Socket commandSocket;
	private Socket consoleSocket;

	private InputStream consoleInput;
	private OutputStream consoleOutput;
	private InputStream commandInput;
	private OutputStream commandOutput;

	private CommandSendThread sendThread;
	private ResponseThread responseThread;
    private HeartbeatThread heartbeatThread;
    
    private Socket sslSocket;
    private Socket encryptedConsoleSocket;
	private SXPInit sxpInit;

	/***
	 * consoleInput, consoleOutput and commandInput, commandOutput pair represent 2 connections in SX protocol
	 * @param consoleInput
	 * @param consoleOutput
	 * @param commandInput
	 * @param commandOutput
	 * @param deviceInfo
	 */

	Connection(
			InputStream consoleInput, 
			OutputStream consoleOutput,
			Socket consoleSocket,
			InputStream commandInput, 
			OutputStream commandOutput,
			Socket commandSocket,
			DeviceInfo deviceInfo,
            Socket sslSocket,
            Socket encryptedConsoleSocket,
			SXPInit sxpInit
			)
	{
		this.deviceInfo = deviceInfo;
		this.consoleInput = consoleInput;
		this.consoleOutput = consoleOutput;
		this.consoleSocket = consoleSocket;
		this.commandInput = commandInput;
		this.commandOutput = commandOutput;
		this.commandSocket = commandSocket;
		this.sxpInit = sxpInit;
        this.sslSocket = sslSocket;
        this.encryptedConsoleSocket = encryptedConsoleSocket;
		// The handler fields passed here are instance initializers, which run before this
		// constructor body even though they appear later in the class, so they are not null at
		// this point.
		this.sendThread = new CommandSendThread(this.commandOutput, internalOutputHandler);
		this.responseThread = new ResponseThread(this.commandInput, this.commandSocket, internalInputHandler);
	}

	Connection(
			InputStream consoleInput, 
			OutputStream consoleOutput,
			Socket consoleSocket,
			InputStream commandInput, 
			OutputStream commandOutput,
			Socket commandSocket,
			DeviceInfo deviceInfo,
            Socket sslSocket,
            Socket encryptedConsoleSocket,
			SXPInit sxpInit, boolean enableHeartbeat
			)
	{
		// Heartbeat support is opt-in; the other constructor leaves heartbeatThread null, which
		// close checks for.
		this(consoleInput, consoleOutput, consoleSocket, commandInput, commandOutput, commandSocket, deviceInfo, sslSocket, encryptedConsoleSocket, sxpInit);

		if (enableHeartbeat)
			this.heartbeatThread = new HeartbeatThread(sendThread);
	}
	
	/**
	 * @see com.cydavik.protocol.sxp.Connection#close()
	 */
	public synchronized void close() throws IOException {

        log.debug("cosing connection");

        // The send queue is cleared and the workers are told to stop before the sockets are
        // closed.
        sendThread.close();
		responseThread.close();
        if (heartbeatThread != null)
            heartbeatThread.close();
        
		closeSockets();
	}

    /**
	 * @see com.cydavik.protocol.sxp.Connection#isClosed()
	 */	
	public boolean isClosed()
	{
		// Reports closed only when both sockets are closed; since closeSockets runs on its own
		// thread, this can still be false right after close returns.
		return consoleSocket.isClosed() && commandSocket.isClosed(); 
	}

	/**
	 * @see com.cydavik.protocol.sxp.Connection#getDeviceInfo()
	 */
	public DeviceInfo getDeviceInfo()
	{
		return deviceInfo;
	}

	public synchronized void setSoTimeout(int timeout) throws SocketException
	{
		// Applies the same timeout to both sockets; a null socket is skipped.
		if (consoleSocket!= null)
			consoleSocket.setSoTimeout(timeout);
		if (commandSocket != null)
			commandSocket.setSoTimeout(timeout);
	}
	
	private void closeSockets()
	{
	    // Runs on its own thread, so close returns without waiting for the sockets to close; a
	    // failure closing the command socket is ignored and the console socket is still closed.
	    class SocketStopper extends Thread {
	        
	        public void run() {
	            try {
	                commandSocket.close();
	            } catch (IOException e) {
                }
	            try {
	                consoleSocket.close();
	            } catch (IOException e) {
	            }
	            
	            sslSocket = null;
	            encryptedConsoleSocket = null;

	            log.debug("sockets closed");
	        }
	    }
	    
	    new SocketStopper().start();
	}
		
	public InputStream getConsoleInput()
	{
		return consoleInput;
	}
	
	public OutputStream getConsoleOutput()
	{
		return consoleOutput;
	}
	
	/**
	 * @see com.cydavik.protocol.sxp.Connection#getCommandProcessor()
	 */
	public CommandProcessor getCommandProcessor()
	{
		return sendThread.getCommandProcessor();
	}

	/**
	 * @see com.cydavik.protocol.sxp.Connection#addResponseListener(ResponseListener)
	 */
	public void addResponseListener(ResponseListener lst)
	{
		responseThread.setListener(lst);
	}

	/**
	 * @see com.cydavik.protocol.sxp.Connection#removeResponseListener(ResponseListener)
	 */
	public void removeResponseListener(ResponseListener lst) 
	{
		// Clears the single listener, whatever argument is passed.
		responseThread.setListener(null);
	}

	public UserInfo getUserInfo() {
		return sxpInit.getUserInfo();
	}
	
	private ErrorHandler internalInputHandler = new ErrorHandler()
	{
		/**
		 * @see com.cydavik.protocol.sxp.ErrorHandler#handleException(IOException)
		 */
		public void handleException(IOException e)
		{
			 // errorHandler stays null until setErrorHandler is called; errors before that are
			 // only printed.
			 if (errorHandler != null) {
				 // The IOException is replaced by an SXPException that carries only the SX200
				 // code; input failures use SX200 and output failures use SX100.
				 errorHandler.handleException(SXPException.createSXPException(SXPException.ERROR_SX200, deviceInfo));
			 } else {
				 e.printStackTrace();
			 }
		}
	};
	
	private ErrorHandler internalOutputHandler = new ErrorHandler()
	{
		/**
		 * @see com.cydavik.protocol.sxp.ErrorHandler#handleException(IOException)
		 */
		public void handleException(IOException e)
		{
			 if (errorHandler != null) {
				 errorHandler.handleException(SXPException.createSXPException(SXPException.ERROR_SX100, deviceInfo));
			 } else {
				 e.printStackTrace();
			 }
		}
	};

	private ErrorHandler errorHandler;

	public void setErrorHandler(ErrorHandler handler) {
		this.errorHandler = handler;
	}
	
	public String getPortName() {
		// Example: port name console with index 2 gives console (2).
		return sxpInit.getPortName() + " (" + sxpInit.getPortIndex() + ")";
	}

	public String getInitialEmulationType() {
		return sxpInit.getPortEmulatioType();
	}

	public Banner getBanner()
	{
		return sxpInit.getBanner();
	}
}
