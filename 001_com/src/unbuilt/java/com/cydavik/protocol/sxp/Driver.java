package com.cydavik.protocol.sxp;

import com.cydavik.protocol.ProtocolException;

import java.io.IOException;

/**
 * SXP protocol driver
 *
 */
public interface Driver {

	/**
	 * Establishes connection to SX server
	 * @param host serer name/ip address
	 * @param userName user name
	 * @param password user password
	 * @param port port number
	 * @param connectionTimeout connection timeout
	 * @param readTimeout read timeout
	 * @param connectionAttempnts connection attempts number
     * @param secure flag used to determine if secure protocols (SSLxxx) should be used
	 * @return established connection
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public Connection connect(String host, int port, String userName, String password, int connectionTimeout, int readTimeout, int connectionAttempnts, boolean secure) throws ProtocolException, IOException;

	/**
	 * Establishes connection to SX server. Follow the referral certificate to connect SX server.
	 * @param referralCertUrl url for the referral certificate.
	 * @param portIndex index of port
	 * @param userName user name
	 * @param password user password
	 * @param connectionTimeout connection timeout
	 * @param readTimeout read timeout
	 * @param connectionAttempnts connection attempts number
     * @param secure flag used to determine if secure protocols (SSLxxx) should be used
	 * @return established connection
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public Connection connectReferral(String referralCertUrl, int portIndex, String userName, String password, int connectionTimeout, int readTimeout, int connectionAttempnts, boolean secure) throws ProtocolException, IOException;
	
	/**
	 * Establishes connection to other authenticated SX server. Follow the referral certificate to connect SX server.
	 * @param referralCertUrl url for the referral certificate.
	 * @param portIndex index of port
	 * @param userName1 user name for the first SX server
	 * @param password1 user password for the first SX server
	 * @param userName2 user name for the second SX server
	 * @param password2 user password for the second SX server
	 * @param connectionTimeout connection timeout
	 * @param readTimeout read timeout
	 * @param connectionAttempnts connection attempts number
     * @param secure flag used to determine if secure protocols (SSLxxx) should be used
	 * @return established connection
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public Connection connectReferral(String referralCertUrl, int portIndex, String userName1, String password1, String userName2, String password2, int connectionTimeout, int readTimeout, int connectionAttempnts, boolean secure)  throws ProtocolException, IOException;
	
	/**
	 * Returns SXP protocol major version which driver supports
	 * @return major version
	 */
	public int getMajorVersion();

	/**
	 * Returns SXP protocol minor version which driver supports
	 * @return minor version
	 */
	public int getMinorVersion();

}
