package com.cydavik.protocol.sxp;

import com.cydavik.protocol.ProtocolException;

import java.io.IOException;

/**
 * Opens SXP connections to a device and reports the driver's major and minor version.
 */
public interface Driver {

	/**
	 * Timeouts are passed through as ints; encryptionMask selects the allowed encryption modes.
	 */
	public Connection connect(String hostName, int port, String user, String password,
													int connTimeout, int rwTimeout, int encryptionMask, boolean security)
		throws ProtocolException,IOException;
	
	/**
	 * Connects through a referral given as a URL rather than as host and port.
	 */
	public Connection connectReferral(String url, int iType, String username, String password,
									int connTimeout, int rwTimeout, int encryptionMask, boolean useSXPTimeout)
		throws ProtocolException,IOException;

	public Connection connectReferral(String hostname, int port, String username, String password,
									int connTimeout, int rwTimeout, int encryptionMask, String referral, boolean useSXPTimeout)
		throws ProtocolException,IOException;
	
	public int getMajorVersion();
	
	public int getMinorVersion();
}
