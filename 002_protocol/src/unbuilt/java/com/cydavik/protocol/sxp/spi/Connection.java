/*
 * Implements the SXP connection over two sockets. The console socket's streams are handed to the
 * caller unchanged. The command socket's output feeds a CommandSendThread and its input feeds a
 * ResponseThread. Construction also creates a HeartbeatThread driven by the sender when asked.
 * Send failures reach the caller's ErrorHandler as SX100 and read failures as SX200, or are
 * printed if no handler is set. Port name, emulation type, user info and banner all come from the
 * SXPInit passed in.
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

    private Socket doNotUseSocket;
    private Socket doNotUseSocket1;

    private SXPInit sxpInit;

    /**
     * errorHandler is read on each failure, so setErrorHandler takes effect even after the workers
     * are running; the original IOException is replaced by an SXPException that carries only the
     * code.
     */
    private ErrorHandler internalInputHandler = new ErrorHandler() {
        public void handleException(IOException ioe) {
            if (errorHandler != null) {
                errorHandler.handleException(SXPException
                        .createSXPException(SXPException.ERROR_SX200, deviceInfo));
            } else {
                ioe.printStackTrace();
            }
        }
    };

    private ErrorHandler internalOutputHandler = new ErrorHandler() {
        public void handleException(IOException ioe) {
            if (errorHandler != null) {
                errorHandler.handleException(SXPException
                        .createSXPException(SXPException.ERROR_SX100, deviceInfo));
            } else {
                ioe.printStackTrace();
            }
        }
    };

	Connection(InputStream consoleIn,
						 OutputStream consoleOut,
						 Socket consoleSocket,
						 InputStream commandIn,
						 OutputStream commandOut,
						 Socket commandSocket,
						 DeviceInfo info,
						 Socket doNotUseSocket,
						 Socket doNotUseSocket1,
						 SXPInit sxpInit)
	{
        deviceInfo = info;
        consoleInput = consoleIn;
        consoleOutput = consoleOut;
        this.consoleSocket = consoleSocket;
        commandInput = commandIn;
        commandOutput = commandOut;
        this.commandSocket = commandSocket;
        this.sxpInit = sxpInit;
		this.doNotUseSocket = doNotUseSocket;
		this.doNotUseSocket1 = doNotUseSocket1;

        // The workers get these wrapping handlers rather than errorHandler itself, which is still
        // null at this point.
        sendThread = new CommandSendThread(commandOutput, internalOutputHandler);
        responseThread = new ResponseThread(commandInput, commandSocket, internalInputHandler);
    }

	Connection(InputStream consoleIn,
						 OutputStream consoleOut,
						 Socket consoleSocket,
						 InputStream commandIn,
						 OutputStream commandOut,
						 Socket commandSocket,
						 DeviceInfo info,
						 Socket doNotUseSocket,
						 Socket doNotUseSocket1,
						 SXPInit sxpInit, boolean heartbeat) {
        this(consoleIn, consoleOut, consoleSocket, commandIn, commandOut, commandSocket, info, doNotUseSocket, doNotUseSocket1, sxpInit);
		if (heartbeat)
        	heartbeatThread = new HeartbeatThread(sendThread);
    }

	/**
	 * Stops the sender before the reader and heartbeat, then closes the sockets on a separate
	 * thread, so close can return before the sockets are actually closed.
	 */
	public synchronized void close() throws IOException {
        log.debug("Closing connection");
        sendThread.close();
        responseThread.close();
        if (heartbeatThread != null) {
            heartbeatThread.close();
        }
        closeSockets();
	}

	public boolean isClosed() {
		// True only once both sockets are closed; because closing runs on another thread, this may
		// still be false just after close returns.
		return consoleSocket.isClosed() && commandSocket.isClosed();
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public synchronized void setSoTimeout(int timeOut) throws SocketException {
		if (consoleSocket != null) consoleSocket.setSoTimeout(timeOut);
		if (commandSocket != null) commandSocket.setSoTimeout(timeOut);
	}

    private void closeSockets() {
        // The command socket is closed before the console socket, and close errors are ignored;
        // the two extra sockets are only dropped, not closed.
        class SocketStopper extends Thread {
            public void run() {
                try {
					commandSocket.close();
				} catch (IOException ioe) {}
                try {
					consoleSocket.close();
				} catch (IOException ioe) {}
                doNotUseSocket = null;
                doNotUseSocket1 = null;
                log.debug("sockets closed");
            }
        }
        new SocketStopper().start();
	}

	public InputStream getConsoleInput() {
		return consoleInput;
	}

	public OutputStream getConsoleOutput() {
		return consoleOutput;
	}

    public CommandProcessor getCommandProcessor() {
		return sendThread.getCommandProcessor();
	}

	/**
	 * Both methods delegate to setListener; removal ignores which listener is passed and sets
	 * null.
	 */
	public void addResponseListener(ResponseListener listener) {
        responseThread.setListener(listener);
	}

	public void removeResponseListener(ResponseListener listener) {
        responseThread.setListener(null);
	}

	public UserInfo getUserInfo() {
        return sxpInit.getUserInfo();
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public String getPortName() {
        // For example, a port name "ttyS1" with index 2 yields "ttyS1 (2)".
        return sxpInit.getPortName() + " (" + sxpInit.getPortIndex() + ")";
	}

	public String getInitialEmulationType() {
        return sxpInit.getPortEmulatioType();
    }

    public Banner getBanner() {
        return sxpInit.getBanner();
	}

    private ErrorHandler errorHandler;
}
