package com.cydavik.protocol.sxp;

import com.cydavik.protocol.ProtocolException;

import java.io.IOException;

/**
 * Opens SXP connections to a device and reports the driver's major and minor version.
 */
public interface Driver {

	/**
	 * portIndex selects the port; socketTimeout limits the connect and readTimeout each read, in
	 * milliseconds; checkHeartbeat enables heartbeats on KSX G2 devices.
	 */
	public Connection connect(String hostName, int port, String user, String password,
													int portIndex, int socketTimeout, int readTimeout, boolean checkHeartbeat)
		throws ProtocolException,IOException;
	
	/**
	 * Connects with a referral's session ID and key instead of a user name and password.
	 */
	public Connection connectReferral(String host, int port, String session, String key,
									int portIndex, int socketTimeout, int readTimeout, boolean checkHeartbeat)
		throws ProtocolException,IOException;

	public Connection connectReferral(String hostname, int port, String session, String key,
									int portIndex, int socketTimeout, int readTimeout, String connectionId, boolean checkHeartbeat)
		throws ProtocolException,IOException;
	
	public int getMajorVersion();
	
	public int getMinorVersion();
}
