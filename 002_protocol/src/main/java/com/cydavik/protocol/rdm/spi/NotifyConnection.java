/*
 * Connection subtype for event sockets opened by Driver.notifyConnect. It passes null as the
 * fourth Connection argument and delegates close, device info and closed state to Connection; only
 * toString differs.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;
import java.net.Socket;

/** RDMEvent Connection. */

public class NotifyConnection extends Connection {

	private static final Logger log = Logger.getLogger(Driver.class.getName());
	
	protected NotifyConnection(Driver driver, Socket socket,
			DeviceInfo deviceInfo) throws IOException, RdmException {
		super(driver, socket, deviceInfo,null);
	}

	public void close() throws IOException, RdmException {
		super.close();
	}

	public DeviceInfo getDeviceInfo(){
		return super.getDeviceInfo();
	}
	
	public boolean isClosed() throws RdmException {
		return super.isClosed();
	}

	public String toString(){
		// Shows the socket, or "null" once no socket is held.
		return "NotifyConnection(Socket="+ ((m_Socket!=null)? m_Socket.toString(): "null") + ")";
	}
}
