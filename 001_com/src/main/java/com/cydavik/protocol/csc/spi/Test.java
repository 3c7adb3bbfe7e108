package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.util.StringEnumeration;

import java.net.Socket;
import java.security.Key;

/** Tests the Driver
 *
 *
 */
public class Test implements AuthChallengeHandler {

	protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
	protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();
	protected static String USER = "admin";
	protected static String PASS = "<password>";
	
	public Test() {
	}

	/**
	 * The Authentication Process starts 
	 * 
	 * @param method the authentication method type (empty if it is a pre authentication)
	 */
	public void authStart(String method) {
		System.out.println("AuthStart( '"+method+"' )");
	}
	
	/**
	 * The Authentication failed 
	 * 
	 * @param possibleErrCode the returned error code
	 */
	public void authFail(int possibleErrCode) {
		System.out.println("AuthFail( "+possibleErrCode+" )");
	}
	
	/**
	 * The Authentication success  
	 */
	public void authDone() {
		System.out.println("AuthDone()");
	}
	
	/**
	 * Authentication Status message is received 
	 * 
	 * @param statusCode the message code
	 */
	public void authStatus(int statusCode) {
		System.out.println("AuthStatus( "+statusCode+" )");
	}
	
	/**
	 * Value of the wanted username is asked
	 * 
	 * @return the username or null  if no such user exists 
	 */
	public String authGetUserName() {
		System.out.println("GetUserName() = '"+USER+"'");
		return USER;
	}
	
	/**
	 * Value of the password for specified username is asked (Pre-Authentication phase)
	 * 
	 * @param username specified username
	 * 
	 * @return the password
	 */
	public String authGetUserPassword(String username) {
		// Prints asterisks in place of the password so it does not appear in the console output.
		System.out.println("GetUserPassword( '"+username+"' ) = '***'");
		return PASS;
	}
	
	/**
	 * Value of the new password for specified username is asked (Pre-Authentication phase)
	 * 
	 * @param username specified username
	 * 
	 * @return the new password
	 */
	public String authGetUserNewPassword(String username) {
		System.out.println("GetUserNewPassword( '"+username+"' ) = '***'");
		return PASS;
	}
	
	/**
	 * Value of the key is asked  
	 * 
	 * @param keyName the key name
	 * 
	 * @return the key as java Key object 
	 */
	public Key authGetSessionKey(String keyName) {
		// Returns no key, so only authentication methods that need no session key, private key or
		// RADIUS answer can succeed with this handler.
		return null;
	}
	
	/**
	 * Returns the private key
	 * 
	 * @return the key as java Key object
	 */
	public Key authGetPrivateKey() {
		return null;
	}

	/**
	 * Value of the Radius challenge response is asked
	 *
	 * @param challenge the radius challenge
	 *
	 * @return the answer or null if radius authentication is not supported
	 */
	public String authGetRadiusAnswer(String challenge) {
		return null;
	}

	/**
	 * Connects, prints the device info and every advertised protocol, then opens an "RDM" session
	 * with this object answering authentication prompts, and closes the returned socket right
	 * away.
	 */
	public static void main(String[] args) {
		Driver driver = new Driver();
		try {
			// Both the connect timeout and the read timeout are 120 * 1000 = 120000 ms.
			com.cydavik.protocol.csc.Connection connection = driver.connect(DEVICE_HOST, DEVICE_PORT, 120 * 1000, 120 * 1000);
			DeviceInfo di = (DeviceInfo)connection.getDeviceInfo();
			System.out.println(di.toString());
			System.out.println("====== SupportedProtocols ======"); 
			StringEnumeration en = connection.getSupportedProtocols();
			while (en.hasMoreElements()) {
				// The casts assume the Connection returns this package's DeviceInfo and
				// ProtocolInfo classes; any other implementation throws ClassCastException, which
				// the catch below prints.
				ProtocolInfo pi = (ProtocolInfo)connection.getProtocolInfo(en.nextElement());
				System.out.println(pi.toString());
			}
			System.out.println("====== Start 'RDM' Protocol ======"); 
			Socket socket = connection.startSession("RDM", new Test());
			//Start your protocol
			if (socket!=null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
