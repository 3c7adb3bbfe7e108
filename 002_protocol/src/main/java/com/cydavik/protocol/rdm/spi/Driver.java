/*
 * Opens RDM connections to a device through the CSC layer. Each connect variant gets the CSC
 * driver from ProtocolDriverFactory, connects to the device, reads its DeviceInfo, looks up the
 * ProtocolInfo for "RDM" and starts a session on it. The resulting socket is wrapped in a
 * Connection bound to this driver. The variants differ only in how the session is authenticated: a
 * caller's handler, a user and password wrapped in AuthChallenge, or an existing session's id and
 * key. notifyConnect follows the same path for "RDMEvent" and returns a NotifyConnection instead.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.csc.ProtocolInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;
import java.net.Socket;
import java.security.Key;

/**
 *  Cydavik Device Management Driver implementation
 */
public class Driver implements com.cydavik.protocol.rdm.Driver{

	/**
	 * Shared by the driver methods and the inner AuthChallenge handler.
	 */
	private static final Logger log = Logger.getLogger(Driver.class.getName());

	/**
	 * Fixed version numbers, reported as-is by getMajorVersion and getMinorVersion.
	 */
	protected static final int MAJOR_VERSION = 1;
	protected static final int MINOR_VERSION = 0;

	/**
	 * Ids passed to getProtocolInfo: "RDM" for the command connections, "RDMEvent" only for
	 * notifyConnect.
	 */
	protected static final String RDM_PROTOCOL_ID 	  = "RDM";
	protected static final String RDMEVENT_PROTOCOL_ID = "RDMEvent";
	
	/**
	 * In milliseconds: 90 * 1000 = 90000. Each Driver instance keeps its own value, changed only
	 * through setWaitForCMDResponse.
	 */
	protected int waitForCMDResponse = 90 * 1000;	//90secs
	//+--------------------------------------------------------------------------------------------------------------------+
	//|        PUBLIC METHODS
	//+--------------------------------------------------------------------------------------------------------------------+
    public com.cydavik.protocol.rdm.Connection connect(String host, int port,
			AuthChallengeHandler authHandler, int socketConnectionTimeout,
			int socketReadTimeout) throws ProtocolException, RdmException, CscException, IOException {

        // A factory failure is logged as fatal and rethrown unchanged, so the caller sees the
        // original ProtocolException and no socket has been opened yet.
        com.cydavik.protocol.csc.Driver cscDriver = null;
        try {
            cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
        } catch (ProtocolException pe){
            log.fatal("Unable to get CscDriver",pe);
            throw pe;
        }
        com.cydavik.protocol.csc.Connection cscConnection = null;
        //Connect to the device
        cscConnection = cscDriver.connect(host, port, socketConnectionTimeout, socketReadTimeout);

        // Device info is read before the protocol check so the R0005 exception can carry it.
        DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
        //Check if the device supports rdm protocol
        ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RDM_PROTOCOL_ID);
        // A null result means the device does not offer RDM, so no session is started and the call
        // fails with R0005.
        if (protocolInfo == null){
            log.error("Unable to get ProtocolInfo for RDM protocol!");
            throw RdmException.createRDMException("R0005", deviceInfo);
        }
        //Start RDM Protocol session
        Socket socket = cscConnection.startSession(protocolInfo.getId(),authHandler);
        //Create a Connection and return
        return new Connection(this,socket,deviceInfo);
    }
    
    /**
     * The user and password variant adds an authentication-mode check and supplies the credentials
     * through an AuthChallenge built from them.
     */
    public com.cydavik.protocol.rdm.Connection connect(String host, int port, 
            String user, String pass, int socketConnectionTimeout,
			int socketReadTimeout) throws ProtocolException, RdmException, CscException, IOException {

        com.cydavik.protocol.csc.Driver cscDriver = null;
        try {
            cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
        } catch (ProtocolException pe){
            log.fatal("Unable to get CscDriver",pe);
            throw pe;
        }
        com.cydavik.protocol.csc.Connection cscConnection = null;
        //Connect to the device
        cscConnection = cscDriver.connect(host, port, socketConnectionTimeout, socketReadTimeout);

        DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
        //Check if the device supports rdm protocol
        ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RDM_PROTOCOL_ID);
        if (protocolInfo == null){
            log.error("Unable to get ProtocolInfo for RDM protocol!");
            throw RdmException.createRDMException("R0005", deviceInfo);
        }
        //check if CSC, native or no authentication is supported by RDM
        if (  !protocolInfo.isAuthSupported("CSC") &&
              !protocolInfo.isAuthSupported("Native") &&
              !protocolInfo.isAuthSupported("None"))
        {
        	// Fails with R0006 only when the device offers none of the CSC, Native and None modes;
        	// any one of them is enough to go on.
        	throw RdmException.createRDMException("R0006",deviceInfo);
        }
        //Start RDM Protocol session
        Socket socket = cscConnection.startSession(protocolInfo.getId(),new AuthChallenge(user,pass));
        //Create a Connection and return
        return new Connection(this,socket,deviceInfo);
    }
    
    /**
     * Reconnects with an existing session's address, port, id and key instead of credentials, so
     * no challenge handler is used.
     */
    public com.cydavik.protocol.rdm.Connection connect(com.cydavik.protocol.rdm.Session session, int socketConnectionTimeout,
			int socketReadTimeout) throws ProtocolException, RdmException, CscException, IOException{

        log.logAssert( session != null , "session is null");
        // logAssert only logs, so this explicit check is what makes a null session throw R0007; no
        // device info exists yet, hence the null argument.
        if ( session == null) throw RdmException.createRDMException("R0007",null);

        // A closed session is rejected with R0008 before any network connection is made.
        if ( session.isClosed() ){
            log.debug("session is closed!");
            throw RdmException.createRDMException("R0008",null);
        }
        com.cydavik.protocol.csc.Driver cscDriver = null;
        try {
            cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
        } catch (ProtocolException pe){
            log.fatal("Unable to get CscDriver",pe);
            throw pe;
        }
        com.cydavik.protocol.csc.Connection cscConnection = null;
        //Connect to the device
        cscConnection = cscDriver.connect(session.getInetAddress(),session.getPort(),socketConnectionTimeout,socketReadTimeout);
        DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
        //get protocol info
        ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RDM_PROTOCOL_ID);
        if (protocolInfo == null){
            log.error("Unable to get ProtocolInfo for RDM protocol!");
            throw RdmException.createRDMException("R0005", deviceInfo);
        }
        //Start the RDM Protocol session
        Socket socket = cscConnection.startSession(protocolInfo.getId(),session.getId(),session.getKey());
        // The socket comes from resuming the given session by its id and key, not from a fresh
        // login.
        return new Connection(this,socket,deviceInfo);
    }

	public int getMajorVersion(){
		return MAJOR_VERSION;
	}

	public int getMinorVersion(){
		return MINOR_VERSION;
	}


    //-------------------------------------------------------------------------------------------------------------------+
    //          STATIC DATA
    //-------------------------------------------------------------------------------------------------------------------+
    protected static final String[] SERVICE_CLASSES = {
        "com.cydavik.protocol.rdm.spi.DatabaseService",
        "com.cydavik.protocol.rdm.spi.SessionService",
        "com.cydavik.protocol.rdm.spi.NotifyService",
        "com.cydavik.protocol.rdm.spi.PowerService",
        "com.cydavik.protocol.rdm.spi.SystemService",
        "com.cydavik.protocol.rdm.spi.ParagonCoreService"
    };

/**
* A challenge handler for the RDM protocol.
*/
protected class AuthChallenge implements AuthChallengeHandler{

	/**
	 * Each constructor fills only one credential source and leaves the others null, so the
	 * callbacks for unused sources return null.
	 */
	protected String m_User = null;
	protected String m_Pass = null;
	protected com.cydavik.protocol.rdm.Session m_Sess = null;
    protected Key m_PKey = null;

	//-------------------------------------------------------------------------------------------------------------------+
	//        CONSTRUCTOR
	//-------------------------------------------------------------------------------------------------------------------+
	protected AuthChallenge(String user, String pass){
		m_User = user;
		m_Pass = pass;
	}

	protected AuthChallenge( com.cydavik.protocol.rdm.Session sess ){
		m_Sess = sess;
	}

    protected AuthChallenge(Key privateKey){
        this.m_PKey = privateKey;
    }
	//-------------------------------------------------------------------------------------------------------------------+
	//        AUTHCHALLENGE INTERFACE
	//-------------------------------------------------------------------------------------------------------------------+
	public void authDone(){
	}
	/**
	 * Status, failure, done and start notifications are accepted and ignored.
	 */
	public void authFail(int failCode){
	}
	public void authStatus(int statusCode){
	}
	/**
	 * Non-null only when the handler was built with the Key constructor.
	 */
	public Key authGetPrivateKey(){
		return m_PKey;
	}
	/**
	 * RADIUS questions always get a null answer.
	 */
	public String authGetRadiusAnswer(String radiusQuestion){
		return null;
	}
	/**
	 * Returns the key only when the handler was built from a session and the requested id matches
	 * that session's id case-insensitively. For example, a request for "ABC" matches a session
	 * with id "abc"; a null id or a handler built from credentials yields null.
	 */
	public Key authGetSessionKey(String sessionId){
		if ( m_Sess != null ){
			if ( sessionId != null && sessionId.equalsIgnoreCase(m_Sess.getId()) ) {
				return m_Sess.getKey();
			}
		}
		log.debug("Null key for session=" + sessionId);
		return null;
	}

	public String authGetUserName(){
		return m_User;
	}
	public String authGetUserPassword(String userName){
		// The password is given only for the configured user, compared case-insensitively; a null
		// name or any other user gets null.
		if ( userName != null && userName.equalsIgnoreCase(m_User) ) return m_Pass;
		log.debug("Null password for user=" + userName);
		return null;
	}
	public String authGetUserNewPassword(String userName){
        // A request for a new password is answered with the current password, so any password
        // change submits the same value again.
        if ( userName != null && userName.equalsIgnoreCase(m_User) ){
            log.debug("Same NEW password for user=" + userName);
            return m_Pass;
        }
		log.debug("Null password for user=" + userName);
		return null;
	}
	public void authStart(String authType){
	}
	
}

	/**
	 * Opens the event channel for an existing session. Host and port come from the session's
	 * DeviceInfo, and a device without "RDMEvent" fails with R0013.
	 */
	protected NotifyConnection notifyConnect(com.cydavik.protocol.rdm.Session session, int socketConnectionTimeout,
			int socketReadTimeout) throws ProtocolException, RdmException, CscException, IOException{
        log.logAssert( session != null , "session is null");
        if ( session == null) throw RdmException.createRDMException("R0007",null);

        if ( session.isClosed() ){
            log.debug("session is closed!");
            throw RdmException.createRDMException("R0008",null);
        }
        com.cydavik.protocol.csc.Driver cscDriver = null;
        try {
            cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
        } catch (ProtocolException pe){
            log.fatal("Unable to get CscDriver",pe);
            throw pe;
        }
        com.cydavik.protocol.csc.Connection cscConnection = null;
        //Connect to the device
        cscConnection = cscDriver.connect(session.getDeviceInfo().getHost(),session.getDeviceInfo().getPort(),socketConnectionTimeout,socketReadTimeout);
        DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
        //get protocol info
        ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RDMEVENT_PROTOCOL_ID);
        if (protocolInfo == null){
            log.error("Unable to get ProtocolInfo for RDMEVENT protocol!");
            throw RdmException.createRDMException("R0013", deviceInfo);
        }
        //Start the RDMEvent Protocol session
        Socket socket = cscConnection.startSession(protocolInfo.getId(),session.getId(),session.getKey());
        // The event socket resumes the same session id and key as the command connection.
        return new NotifyConnection(this,socket,deviceInfo);
    }
	
    public int getWaitForCMDResponse() {
        return waitForCMDResponse;
    }

    /**
     * Any int is stored as given, with no range check.
     */
    public void setWaitForCMDResponse(int waitForCMDResponse) {
        this.waitForCMDResponse = waitForCMDResponse;
    }

}
