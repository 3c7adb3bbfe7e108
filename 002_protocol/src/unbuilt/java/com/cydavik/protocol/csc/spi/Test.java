package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.util.StringEnumeration;

import java.net.Socket;
import java.security.Key;

/**
 * Minimal client: connects, prints the device and protocol info, starts an RDM session with this
 * object as auth handler, then closes the session socket.
 */
public class Test implements AuthChallengeHandler
{
	protected static String DEVICE_HOST = "10.0.0.207";
	protected static int DEVICE_PORT = 5000;
	protected static String USER = "admin";
	protected static String PASS = "PASSWORD";

	
	// ----------------- com.cydavik.protocol.csc.AuthChallengeHandler -----------------
	// Called before authentication begins
    public void authStart(String authType){
		System.out.println("AuthStart( '"+authType+"' )");
	}
	 // Called when authentication failed
    public void authFail(int failCode){
		System.out.println("AuthFail( "+failCode+" )");
	}
	// Called when authentication successful
    public void authDone(){
		System.out.println("AuthDone()");
	}
	 // Called when authentication needs notifying
    public void authStatus(int statusCode){
		System.out.println("AuthStatus( "+statusCode+" )");
	}    
	// Called when user name needed(if not already known)
    public String authGetUserName(){
		System.out.println("GetUserName() = '"+USER+"'");
		return USER;
	}
	// Called when password needed
    public String authGetUserPassword(String userName){
		System.out.println("GetUserPassword( '"+userName+"' ) = '"+PASS+"'");
		return PASS;
	}
	public String authGetUserNewPassword(String userName){
		System.out.println("GetUserNewPassword( '"+userName+"' ) = '"+PASS+"'");
		return PASS;
	}
	
	
	// Called when session produce key needed
	public Key authGetSessionKey(String sessionId){
		return null;
	}
    
    // Called when private key needed
	public Key authGetPrivateKey(){
		return null;
	}
    
    // Called when an answer to a RADIUS question is needed
	public String authGetRadiusAnswer(String radiusQuestion){
		return null;
	}
	
	
	public static void main(String[] args){	
 
		com.cydavik.protocol.csc.Driver driver = new com.cydavik.protocol.csc.spi.Driver();
		try{
			com.cydavik.protocol.csc.Connection connection = driver.connect(DEVICE_HOST, DEVICE_PORT, 120*1000, 120*1000);
			
			// These casts assume the driver returns the spi implementations. Any other class
			// throws ClassCastException, which is caught below.
			DeviceInfo devInfo = (DeviceInfo)connection.getDeviceInfo();
			System.out.println(devInfo.toString()); 

			System.out.println("====== SupportedProtocols ======");
			StringEnumeration eiter = connection.getSupportedProtocols();
			while(eiter.hasMoreElements()){
				String protocolName = (String)eiter.nextElement();
				ProtocolInfo protocolInfo = (ProtocolInfo)connection.getProtocolInfo(protocolName);			
				System.out.println(protocolInfo.toString()); 
			}
			
			System.out.println("====== Start 'RDM' Protocol ======");
			// The protocol name is passed as the session id here. A null result means no socket
			// was opened, so nothing is closed.
			Socket socket = connection.startSession("RDM", new Test());
			if(socket != null){
				// do here all you want to do with socket(read, write, etc)!!!!
				// and do not forget to close it
				socket.close();
			}
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
	}

}
