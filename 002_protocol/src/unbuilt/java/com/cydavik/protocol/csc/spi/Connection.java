package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.csc.CscSingleUserLoginException;
import com.cydavik.protocol.csc.CscUserPasswordExpiredException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.spi.PacketXmlInputStream;
import com.cydavik.protocol.util.spi.StringEnumerationImpl;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A CSC connection managed internally by CscClient.
 *
 */
public class Connection implements com.cydavik.protocol.csc.Connection {
	
	private static final Logger log = Logger.getLogger(Connection.class.getName());
	
	// Built-in CSC commands
	public static final String CSC_Ack = "CSC_Ack";
	public static final String CSC_Info = "CSC_Info";
	public static final String CSC_Start_Session = "CSC_Start_Session";
	public static final String CSC_Test1 = "CSC_Test1";
	public static final String CSC_Test2 = "CSC_Test2";
	public static final String CSC_Test3 = "CSC_Test3";
	/**
	 * sendCommandToDevice logs any command containing this name by the name only, so user names
	 * and passwords stay out of the debug log.
	 */
	public static final String CSC_Auth = "CSC_Auth";
	public static final String CSC_Pass = "CSC_Pass";
	public static final String CSC_Fail = "CSC_Fail";
	public static final String CSC_RADIUS_Challenge = "CSC_RADIUS_Challenge";
	public static final String CSC_RADIUS_Response = "CSC_RADIUS_Response";
	
	/** Primary communications socket */
	protected Socket m_Socket = null;

	/** Socket from which was created the Session */
	protected Socket m_SessionSocket = null;
	
	/** Unencrypted (Before SSL) Communications Socket */
	protected Socket m_NonSSLSocket = null;
	
	/**
	 * Set only after a completed handshake; while true, startSSL returns at once.
	 */
	protected boolean m_SSLStarted = false;
	/**
	 * While true, startSSL does nothing, so the session goes on unencrypted even when the protocol
	 * prefers SSL.
	 */
	protected boolean m_DontStartSSL = false;

	/** Flag that holds whether this connection is connected to the device or not */
	protected boolean m_IsConnected = false; 
	
	/** True if protocol features are initialized */
	protected boolean m_fFeatures = false;
	
	/** CSC Packet-based input stream */
	protected PacketXmlInputStream m_Input = null;

	/** CSC Packet-based output stream */
	protected DataOutputStream m_Output = null;
	
	/** Parser for CSC packets */
	protected SAXParser m_Parser = null;
	
	/** CSC SAX Error handler */
	protected CscSAXErrorHandler m_SAXErrorHandler = null;
	
	/** CSC Auth Challenge handler */
	protected AuthChallengeHandler m_AuthHandler = null;

	/** Info processor */
	protected CscInfoProcessor m_InfoProcessor = new CscInfoProcessor();
	
	/** Auth processor */
	protected CscAuthProcessor m_AuthProcessor = new CscAuthProcessor();
	
	/** Private Key processor */
	protected CscAuthSessionProcessor m_PrivateKeyProcessor = new CscAuthSessionProcessor();

	/** Session Key processor */
	protected CscAuthSessionProcessor m_SessionKeyProcessor = new CscAuthSessionProcessor();
	
	/** Queue of commands for execution - Producer/Consumer */
	protected CscCommandsQueue m_CommandsQueue = null;
	
	/** Point of execution */
	protected CscCommand m_CurrentCommand = null;
	
	/** DeviceInfo for current connection */
	protected DeviceInfo m_DeviceInfo = null;
	
	/** Dictionary with all ProtocolInfo supported in current connection */
	protected Hashtable m_Protocols = new Hashtable();	
	
	/**
	 * Working list for configureCiphers; each arrangeCiphers pass removes its matches from it.
	 */
	private ArrayList allCiphers = null;

	/**
	 * Creates a new CSC connection from a given socket.
	 * Initializes SAX Parser.
	 * 
	 * @param socket Socket
	 * @throws CscException If bug occurred
	 * @throws IOException If IO error occurs
	 */
	protected Connection(Socket socket) throws CscException, IOException {
		
		// 1. Init parser and auth processors
		
		m_Socket = socket;
		// A null socket leaves m_IsConnected false, and the check below then throws.
		if(m_Socket != null)
			m_IsConnected = m_Socket.isConnected();
		
		if(m_IsConnected == false) {
			CscException e = new CscException("BUG! Socket is not connected!");
			log.error(e);
			throw e;
		}
		
		// Create input steam
		m_Input = new PacketXmlInputStream(m_Socket.getInputStream()); 
		
		m_Output = new DataOutputStream(m_Socket.getOutputStream());

		// Create SAX parser
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(false);
		spf.setNamespaceAware(false);
		try {
			// External general and parameter entities are switched off, so the parser does not
			// resolve entities that point outside the packet.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			m_Parser = spf.newSAXParser();
		}
		catch(Exception e) {
			log.fatal("Unable to initialize SAX Parser!", e);
			throw new CscException("Unable to initialize SAXParser! " + e.getMessage());
		}
		
		// Create SAX error handler
		m_SAXErrorHandler = new CscSAXErrorHandler(System.err);
		
		// Create commands queue
		m_CommandsQueue = new CscCommandsQueue();
		
		// Send CSC_Ack and get features
		initFeatures();
	}
	
	/**
	 * Sends a given command to device.
	 * 
	 * @param command Command
	 * @throws IOException If IO Exception occurs
	 * @throws CscException If bug occurs
	 */
	protected void sendCommandToDevice(CscCommand command) throws IOException, CscException {

		if(m_IsConnected == false) {
			CscException e = new CscException("BUG! Socket is not connected!");
			log.error(e);
			throw e;
		}
		
		if( log.isDebugEnabled() ){	
			StringBuffer buf = new StringBuffer();
			buf.append("\n=========== Send ============\n");
			// Only the CSC_Auth name is logged for such commands, keeping the parameters out of
			// the log.
			if(command.getCommand().indexOf(CSC_Auth) >= 0)
				buf.append(CSC_Auth);
			else
				buf.append(command.getCommand());
			buf.append("\n=============================");	
			log.debug(buf);
		}

		// Uses the platform default charset.
		byte[] bytes = command.getCommand().getBytes();
		// The frame is a 4-byte big-endian length that counts itself and the trailing zero, then
		// the text, then one 0 byte. A 10-byte command gives 15.
		m_Output.writeInt(bytes.length + 4 + 1); // 4 - header size, 1 - footer size
		m_Output.write(bytes);
		m_Output.writeByte(0);
	}

	/**
	 * Starts SSL on current socket
	 * 
	 * @param tlsVersion TLSVersion
	 * @throws IOException If SSL failed to start
	 */
	protected void startSSL(String tlsVersion) throws IOException {
				
		// Returns without touching the socket or streams if SSL is already up or switched off.
		if(m_SSLStarted == true) return;
		if(m_DontStartSSL) {
			return;
		}
		
		try {
			// Security.addProvider ignores a provider that is already installed.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
 			log.debug("Init SSL: Begin");

			// Progress is reported as status 5 before the handshake and 6 after it; any failure
			// reports authFail(9).
			if(m_AuthHandler != null)
				m_AuthHandler.authStatus(5);
			SSLContext ctx = null;
			// Only a tlsVersion of "1.0" selects TLSv1; null or any other value falls back to
			// SSLv3.
			if(tlsVersion != null && "1.0".equalsIgnoreCase(tlsVersion)) {
				ctx = SSLContext.getInstance("TLSv1");
				log.debug("CSC :: Connection :: startSSL :: initializing ssl context for protocol TLSv1");
				
			}
			else {
				ctx = SSLContext.getInstance("SSLv3");
			log.debug("CSC :: Connection :: startSSL :: initializing ssl context for protocol SSLv3");
			}
			ctx.init(null, new TrustManager[] { new CscX509TrustManager() }, new SecureRandom());
			SSLSocketFactory socketFactory = ctx.getSocketFactory();
			
			// Kept so that getNotEncryptedSocket can return the plain socket under the SSL layer.
			m_NonSSLSocket = m_Socket;
			// autoClose is true, so closing the SSL socket also closes the wrapped socket.
			SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(
					m_Socket, m_Socket.getInetAddress().getHostAddress(), m_Socket.getPort(), true);
			
			String[] enabledCiphers = sslSocket.getEnabledCipherSuites();
			configureCiphers(enabledCiphers);
			
			sslSocket.setEnabledCipherSuites(enabledCiphers);
			if (tlsVersion != null && "1.0".equalsIgnoreCase(tlsVersion)) {
				String[] protocols = { "TLSv1" };
				sslSocket.setEnabledProtocols(protocols);
				log.debug("CSC :: Connection :: startSSL :: enabling protocol TLSv1");
			}
			else {
				String[] protocols = { "SSLv3" };
				sslSocket.setEnabledProtocols(protocols);
				log.debug("CSC :: Connection :: startSSL :: enabling protocol SSLv3");
			}
			// The handshake completes before m_Socket and the streams are swapped, so a failure
			// leaves them on the plain socket.
			sslSocket.startHandshake();
				// From here on every packet uses the SSL socket, and both streams are rebuilt over
				// it.
				m_Socket = sslSocket;
				
				// Re-init socket streams
				m_Input = new PacketXmlInputStream(m_Socket.getInputStream());
				m_Output = new DataOutputStream(m_Socket.getOutputStream());
			
				log.debug("Init SSL: End");
			
			if(m_AuthHandler != null)
				m_AuthHandler.authStatus(6);
			m_SSLStarted = true;
		}
		catch(IOException e) {
			if(m_AuthHandler != null)
				m_AuthHandler.authFail(9);
			log.error("Init SSL: Error", e);
			throw e;
		}
		catch(Exception e) {
			if(m_AuthHandler != null)
				m_AuthHandler.authFail(9);			
			log.error("Init SSL: Error", e);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reconfigure the set of cryptographic algorithms.
	 * Put strong cryptographic algorithms at the front of the set.
	 * @param ciphers  Cipher algorithms that are recognized by the SSL peer
   	 *          This typically includes: 
   	 *          <ul>
	 *          <li>SSL_RSA_WITH_RC4_128_MD5
	 *          <li>SSL_RSA_WITH_3DES_EDE_CBC_SHA
	 *          <li>SSL_RSA_WITH_DES_CBC_SHA, ..., etc
	 *          </ul> 
	 * @return array of the cipher algorithms, with recognized high level algorithms in front of the array. 
	 */
	private String[] configureCiphers(String[] ciphers) {
		allCiphers = new ArrayList(ciphers.length);//create a new array of cipher suite string. 
		ArrayList aes256 = new ArrayList(ciphers.length);// create new arrays of pre-defined high level ciphers
		ArrayList aes128 = new ArrayList(ciphers.length);
		ArrayList rc4 = new ArrayList(ciphers.length);
		ArrayList result = new ArrayList(ciphers.length);
		
		for (int i = 0; i < ciphers.length; i++) {//populate the new list with default ciphers
			allCiphers.add(ciphers[i]);
		}
		
		// Each call removes its matches from allCiphers, so a suite matching two patterns goes to
		// the first group that takes it. Enabled {A_RC4, B_AES_128, C_AES_256, D} becomes
		// {C_AES_256, B_AES_128, A_RC4, D}.
		rc4 = arrangeCiphers("RC4");//find the RC4 algorithms
		aes128 = arrangeCiphers("AES.*128");	//then the AES (128bits) algorithms
		aes256 = arrangeCiphers("AES.*256");	//then the AES (256bits) algorithms

		//now AES 256 come first, then AES 128 and lastly, RC4
		//and then the remaining default ciphers list.
		result.addAll(aes256);
		result.addAll(aes128);
		result.addAll(rc4);
		// allCiphers now holds only the unmatched suites, so no suite appears twice in the result.
		result.addAll(allCiphers);
		
		String[] resArray = new String[result.size()];//convert result to String[]
		for (int i =0; i < result.size(); i++){
			resArray[i] = (String)result.get(i);
		}
		return resArray;
	}
	
	/**
	 * Find out the crypto algorithms defined by input regular expression and move them in the front of the new array.
	 * 
	 * @param patternString the regular expression pattern, must compile and matchable
	 * @return result  a newly arranged array. In general, there should be a portion of original array has been move to the front of the array.
	 */
	private ArrayList arrangeCiphers(String patternString){		
		ArrayList result = new ArrayList(allCiphers.size());
		// Matches are removed from a copy because removing from allCiphers while iterating it
		// would throw ConcurrentModificationException.
		ArrayList tmp = new ArrayList(allCiphers.size());
		tmp.addAll(allCiphers);//first of all, copy old array.
		Pattern pattern = Pattern.compile(patternString);
		
		for (Iterator it = allCiphers.iterator(); it.hasNext();){
			Object obj = it.next();			
			// find() matches anywhere in the name, so "AES.*128" takes
			// TLS_RSA_WITH_AES_128_CBC_SHA.
			if (pattern.matcher((String)obj).find() == true){//if the pattern exists, cut the element form old array and put it into the new one
				result.add(obj);
				tmp.remove(obj);
			}
			
		}
		
		// Later calls see only the suites left over.
		allCiphers = tmp;//if done, reset the old array.
		return result;
	}
	
	/**
	 * Executes all commands put in commands queue
	 * 
	 * @throws IOException If IO Exception occurs
	 * @throws CscException If bug occurs
	 */
	protected void executeCommands() throws IOException, CscException {
		
		// Returns at once while a command is in progress; the loop already running goes on with
		// the queue.
		if(m_CurrentCommand != null)
			return;
		
		// Runs until the queue yields null, which leaves m_CurrentCommand null so the next
		// sendCommand starts a new loop.
		while((m_CurrentCommand = m_CommandsQueue.get()) 
				!= null) {
			try {
				XMLReader xmlReader = null; 
				// A command without a processor is sent, and no reply is read for it.
				if(m_CurrentCommand.getCommandProcessor() != null) {
					xmlReader = m_Parser.getXMLReader();
					xmlReader.setContentHandler(m_CurrentCommand.getCommandProcessor());
					xmlReader.setErrorHandler(m_SAXErrorHandler);
					// Init Parser input
					m_CurrentCommand.getCommandProcessor().setConnection(this);
					m_CurrentCommand.getCommandProcessor().setCommand(m_CurrentCommand);
				}
				// The command goes out before SSL starts, so it travels in clear; its reply, if
				// any, is read from the streams startSSL rebuilds.
				sendCommandToDevice(m_CurrentCommand);
				// Start SSL
				if(m_CurrentCommand.getCommandProtocolInfo() != null && "SSL".equalsIgnoreCase(m_CurrentCommand.getCommandProtocolInfo().getPrefferedEncryption())) {
					
					// start SSL as per tlsVersion supported by this client.
					startSSL(m_CurrentCommand.getCommandProtocolInfo().getTLSVersion());					
				}
				if(m_CurrentCommand.getCommandProcessor() != null) {
					// One reply packet is parsed for each command that has a processor.
					m_Input.nextPacket();
					xmlReader.parse(new InputSource(m_Input));
				}
				if(m_CurrentCommand.getPostCommandInstruction() != null) {
				}
			}
			catch(SAXException spe) {
				// A SAX error reports authFail(10) and ends the loop as a CscException; an
				// IOException passes through unchanged.
				if(m_AuthHandler != null) {
					m_AuthHandler.authFail(10);
				}				
				log.error("Csc Protocol Error", spe);
				throw new CscException("Csc Protocol error: " + spe.getMessage());
			}
		}
	}

	/**
	 * Sends a command. 
	 * 
	 * <p>If no other command is currently executed, starts executing commands from the command queue, directing the result from the device to the given command processor 
	 * 
	 * @param command Command to send
	 * @throws IOException If IO Exception occurs
	 * @throws CscException If bug occurs
	 */
	protected synchronized void sendCommand(CscCommand command) throws IOException, CscException {
		// Synchronized, so queueing and the in-progress check do not interleave between threads;
		// the command runs on the calling thread.
		m_CommandsQueue.put(command);
		if(m_CurrentCommand == null) {
			executeCommands();
		}
	}
	
	/**
	 * Initializes the connection. 
	 * Sends CSC_ACK command so the features of the connection can be obtained from the device.
	 * 
	 * @return True if successful
	 * @throws IOException If IO Exception occurs
	 * @throws CscException If bug occurs
	 */
	protected boolean initFeatures() throws CscException, IOException {
		// Once the features are known, the CSC_Ack exchange is not repeated.
		if(m_fFeatures) {
			return true;
		}
		if(m_IsConnected == false) {
			return false;
		}
		// The reply goes to m_InfoProcessor, which executeCommands gives this connection before
		// parsing.
		sendCommand(new CscCommand(CscCommand.prepareCommand(Connection.CSC_Ack), m_InfoProcessor));
		return m_fFeatures;
	}
	
	
// Interface:

	// Inherit javadoc
	public void close() throws IOException {
		// Runs only once. A detached connection also counts as closed, so its session socket is
		// not closed here.
		if(m_IsConnected == false)
			return;
		m_IsConnected = false;
		if(m_Socket != null)
			m_Socket.close();
		m_Socket = null;
		m_NonSSLSocket = null;
	}
	
	// Inherit javadoc
	public Socket detachAndClose() {
		log.logAssert(m_Socket != null, "BUG! m_Socket == null");
		
		// Hands the socket over without closing it; afterwards isClosed() is true and close()
		// leaves the socket alone.
		m_SessionSocket = m_Socket;
		m_Socket = null; // detach from socket.
		m_IsConnected = false;

		return m_SessionSocket;
	}

	// Inherit javadoc
	public com.cydavik.protocol.csc.DeviceInfo getDeviceInfo() throws CscException {
		return m_DeviceInfo;
	}

	protected void setDeviceInfo(DeviceInfo deviceInfo) {
		if(deviceInfo != null) {
			// Needs m_Socket, so it must run before detachAndClose.
			deviceInfo.setHost(m_Socket.getInetAddress().getHostAddress(),
					m_Socket.getPort());
			deviceInfo.setInetAddress(m_Socket.getInetAddress());
		}
		m_DeviceInfo = deviceInfo;
	}
	
	// Inherit javadoc
	public com.cydavik.protocol.csc.ProtocolInfo getProtocolInfo(String protocolId) throws CscException {
		// Ids are stored and looked up in lower case, so the match ignores case; a null id throws
		// NullPointerException.
		return (ProtocolInfo) m_Protocols.get(protocolId.toLowerCase());
	}

	// Inherit javadoc
	public StringEnumeration getSupportedProtocols() throws CscException {
		return new StringEnumerationImpl(m_Protocols.keys());
	}

	protected void addSupportedProtocol(ProtocolInfo protocol) {
		m_Protocols.put(protocol.getId().toLowerCase(), protocol);
	}

	// Inherit javadoc
	public boolean isClosed() {
		return m_IsConnected == false;
	}

	// Inherit javadoc
	public Socket startSession(String protocol, AuthChallengeHandler authHandler) throws CscException, IOException {
		// Stored before the lookup so that the failure paths below can report through it.
		m_AuthHandler = authHandler;
		ProtocolInfo protocolInfo = (ProtocolInfo) getProtocolInfo(protocol);
		if(protocolInfo == null) {
			if(m_AuthHandler != null)
				m_AuthHandler.authFail(5);
			CscException e = new CscException("Selected protocol '" + protocol + "' is not supported!");
			log.error(e);
			throw e;
		}
		
		protocolInfo.getPrefferedEncryption();
		String auth = protocolInfo.getPrefferedAuth(); 
		CscCommand cmd = null;
		// Native and None send CSC_Start_Session with no processor, so the socket is handed over
		// without reading a reply.
		if("Native".equalsIgnoreCase(auth) || "None".equalsIgnoreCase(auth)) {
			if(m_AuthHandler != null) {
				m_AuthHandler.authStart(auth);
				m_AuthHandler.authStatus(1);
			}
			cmd = new CscCommand(CscCommand.prepareCommand(CSC_Start_Session, "ProtocolID", protocolInfo.getId()), null, protocolInfo);
			sendCommand(cmd);
			return detachAndClose(); // Socket;
		} else if("CSC".equalsIgnoreCase(auth)) {

			// CSC authentication needs the handler to supply the user name and password.
			if(m_AuthHandler == null) {
				CscException e = new CscException("BUG! AuthChallengeHandler is null in method Connection.startSession(...)!");
				log.error(e);
				throw e;
			}
			m_AuthHandler.authStart(auth);
			m_AuthHandler.authStatus(1);
			// The session start goes first and the credentials follow in CSC_Auth; that reply
			// decides isPass().
			cmd = new CscCommand(CscCommand.prepareCommand(CSC_Start_Session, "ProtocolID", protocolInfo.getId()), null, protocolInfo);
			sendCommand(cmd);
				String userName = authHandler.authGetUserName();
				String password = authHandler.authGetUserPassword(userName);
				String[] paramNames = new String[] {"UserName", "Password"};
				String[] paramValues = new String[] {userName, password};
				m_AuthProcessor.setAuthHandler(authHandler);
				// Status goes 1 at start, 2 with credentials sent, 3 on pass and 4 on failure;
				// authFail(6) marks a rejected login.
				m_AuthHandler.authStatus(2);
				cmd = new CscCommand(CscCommand.prepareCommand(CSC_Auth, paramNames, paramValues), m_AuthProcessor, protocolInfo);
				sendCommand(cmd);
				if(m_AuthProcessor.isPass()) {
					m_AuthHandler.authStatus(3);
					return detachAndClose(); // Socket;
				} else {
					// The connection is closed before throwing, so a failed login cannot be
					// retried on it.
					close();
					if(m_AuthHandler != null){
						m_AuthHandler.authStatus(4);
						m_AuthHandler.authFail(6);
					}
					// Two device error codes get their own exception types; every other failure is
					// a bad login.
					if( CscAuthProcessor.RDM_ERROR_SECURITY_INVALID_SINGLE_USER_LOGIN.equals( m_AuthProcessor.getErrorCode() ) ){
						log.debug( "Single user login enabled on the device and the user has already logged in" );
						throw new CscSingleUserLoginException("Single user login enabled on the device and the user has already logged in!");
					}else if( CscAuthProcessor.RDM_ERROR_SECURITY_USER_PASSWORD_EXPIRED.equals( m_AuthProcessor.getErrorCode() ) ){
						log.debug( "User password is expired. Change the password by login to device then resume" );
						throw new CscUserPasswordExpiredException("User password is expired. Change the password by login to device then resume!");
					}
					
					log.debug("Incorrect Username or Password");
					throw new CscBadLoginException("Incorrect Username or Password!");
				}
				
    } else if("CSC_Private_Key".equalsIgnoreCase(auth)) {
			if(authHandler == null) {
        	    CscException e = new CscException("BUG! AuthChallengeHandler is null in method Connection.startSession(...)!");
        	    log.error(e);    
        	    throw e;
            }
			
			// Here the reply to CSC_Start_Session alone decides the outcome, and no CSC_Auth is
			// sent.
			authHandler.authStart(auth);
            m_PrivateKeyProcessor.setAuthHandler( authHandler );
            // Starts with no session id, unlike the session-key overload, which passes the
            // caller's id.
            m_PrivateKeyProcessor.setSessionId(null);
            m_AuthHandler.authStatus(1);
            cmd = new CscCommand(CscCommand.prepareCommand(CSC_Start_Session, "ProtocolID", protocolInfo.getId()), m_PrivateKeyProcessor, protocolInfo);

            sendCommand( cmd);
            
            m_AuthHandler.authStatus(2);
            if(m_PrivateKeyProcessor.isPass()){
				m_AuthHandler.authStatus(3);
				
				return detachAndClose(); // Socket;
			} else {
					close();
					if(m_AuthHandler != null){
						m_AuthHandler.authStatus(4);
						// authFail(7) marks a rejected session id or key.
						m_AuthHandler.authFail(7);
					}
					
					log.debug("Incorrect SessionId or SessionKey");
					throw new CscBadLoginException("Incorrect SessionId or SessionKey!");
			}

		} else {
			// An unknown scheme reports authFail(8), and nothing is sent.
			if(m_AuthHandler != null)
				m_AuthHandler.authFail(8);
			CscException e = new CscException("Protocol Authentication scheme '" + auth + "' is not supported by the driver!");
			log.error(e);
			throw e;
		}
	}

	// Inherit javadoc
	public Socket startSession(String protocol, String sessionId, Key sessionKey) throws CscException, IOException {
		// There is no handler here: the caller gives the session id and key directly, and no auth
		// status is reported.
		ProtocolInfo protocolInfo = (ProtocolInfo) getProtocolInfo(protocol);
		if(protocolInfo == null) {
			CscException e = new CscException("Selected protocol '" + protocol + "' is not supported!");
			log.error(e);
			throw e;
		}
		CscCommand cmd = null;
		m_SessionKeyProcessor.setAuthHandler( null );
		m_SessionKeyProcessor.setSessionId(sessionId);
		m_SessionKeyProcessor.setSessionKey(sessionKey);
		// The start command carries both the ProtocolID and the SessionID.
		cmd = new CscCommand(CscCommand.prepareCommand(CSC_Start_Session, new String[] {"ProtocolID", "SessionID"}, new String[] {protocolInfo.getId(), sessionId}), 
				m_SessionKeyProcessor, protocolInfo);
		sendCommand(cmd);
		
		if(m_SessionKeyProcessor.isPass()) {
			return detachAndClose(); // Socket;
		} else {
			// Closed before throwing, so a failed session start cannot be retried on this
			// connection.
			close();
			if( CscAuthProcessor.RDM_ERROR_SECURITY_INVALID_SINGLE_USER_LOGIN.equals( m_AuthProcessor.getErrorCode() ) ){
				log.debug( "Single user login enabled on the device and the user has already logged in" );
				throw new CscSingleUserLoginException("Single user login enabled on the device and the user has already logged in!");
			}
			
			log.debug("Incorrect Username or Password");
			throw new CscBadLoginException("Incorrect Username or Password!");
					
		}
	}
	
	// Inherit javadoc
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		// After detachAndClose m_Socket is null, and no time-out is set; set it on the session
		// socket instead.
		if( m_Socket != null){
				m_Socket.setSoTimeout( timeout );
		}
	}

	/**
	 * Takes effect only while SSL has not yet started.
	 */
	public synchronized void setDontStartSSL(boolean dontStartSSL) {
		m_DontStartSSL = dontStartSSL;
	}

	/**
	 * Holds null until detachAndClose runs.
	 */
	public Socket getSessionSocket() {
		log.logAssert(m_SessionSocket != null, "BUG! m_SessionSocket == null");
		return m_SessionSocket;
	}
	
	/**
	 * Set when startSSL begins wrapping, and null if SSL never started.
	 */
	public Socket getNotEncryptedSocket() {
		log.logAssert(m_NonSSLSocket != null, "BUG! m_NonSSLSocket == null");
		return m_NonSSLSocket;
	}
}
