/*
 * Wraps an already connected socket to a CSC device, sends each command as a length-prefixed,
 * zero-terminated text packet and parses the device's XML reply with SAX into the command's
 * processor. The constructor opens the streams, builds the parser and sends CSC_Ack at once, so
 * its reply is parsed before the object is returned. sendCommand queues commands and
 * executeCommands drains the queue one at a time, switching the socket to SSL/TLS after a command
 * whose protocol asks for it. startSession chooses an authentication path from the protocol's
 * preferred auth. On success it gives the socket to the caller through detachAndClose and marks
 * this object disconnected.
 */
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

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Connection implements com.cydavik.protocol.csc.Connection 
{
    private static final Logger log = Logger.getLogger( Connection.class.getName() );
    
    /**
     * Element names used both to build outgoing commands and, in CscAuthProcessor, to match reply
     * tags without regard to case.
     */
    public static final String CSC_Ack                 = "CSC_Ack";
    public static final String CSC_Info                = "CSC_Info";
    public static final String CSC_Start_Session       = "CSC_Start_Session";
    public static final String CSC_Test1               = "CSC_Test1";
    public static final String CSC_Test2               = "CSC_Test2";
    public static final String CSC_Test3               = "CSC_Test3";
    public static final String CSC_Auth                = "CSC_Auth" ;
    public static final String CSC_Pass                = "CSC_Pass" ;
    public static final String CSC_Fail                = "CSC_Fail" ;
    public static final String CSC_RADIUS_Challenge    = "CSC_RADIUS_Challenge" ;
    public static final String CSC_RADIUS_Response     = "CSC_RADIUS_Response" ;
    
    protected Socket                  m_Socket             = null;    // Main CSC socket
    /**
     * Socket handed out by detachAndClose; getSessionSocket returns it.
     */
    protected Socket                  m_SessionSocket      = null;    
    /**
     * Plain socket kept by startSSL before the SSL layer is put over it, so getNotEncryptedSocket
     * can still return it.
     */
    protected Socket                  m_NonSSLSocket       = null;
    protected boolean                 m_SSLStarted         = false;
    /**
     * When true, startSSL returns at once, so the session stays on the plain socket even if the
     * protocol prefers SSL.
     */
    protected boolean                 m_DontStartSSL       = false;
    
    /**
     * Taken from the socket in the constructor and cleared by close and detachAndClose; sending a
     * command throws while it is false.
     */
    protected boolean                 m_IsConnected        = false;

    protected boolean                 m_fFeatures          = false;
    
    /**
     * Recreated in startSSL so reads and writes after the handshake go through the SSL socket.
     */
    protected PacketXmlInputStream    m_Input              = null;
    protected DataOutputStream        m_Output             = null;
    protected SAXParser               m_Parser             = null;
    protected CscSAXErrorHandler      m_SAXErrorHandler    = null;
    
    /**
     * Set only by startSession(String, AuthChallengeHandler), so it may be null; most uses check
     * for null first.
     */
    protected AuthChallengeHandler    m_AuthHandler        = null;

    /** Command Processors */
    protected CscInfoProcessor        m_InfoProcessor      = new CscInfoProcessor();
    protected CscAuthProcessor        m_AuthProcessor      = new CscAuthProcessor();
    /**
     * The private-key path of startSession and the session-key overload each use their own
     * instance of the same processor class.
     */
    protected CscAuthSessionProcessor m_PrivateKeyProcessor = new CscAuthSessionProcessor();
    protected CscAuthSessionProcessor m_SessionKeyProcessor = new CscAuthSessionProcessor();
    /**
     * Filled by sendCommand and emptied by executeCommands.
     */
    protected CscCommandsQueue        m_CommandsQueue      = null;
    /**
     * Non-null while executeCommands is running a command; sendCommand uses it to tell whether it
     * may run the queue itself or only add to it.
     */
    protected CscCommand              m_CurrentCommand     = null;
	
    protected DeviceInfo              m_DeviceInfo         = null;

    /**
     * Keys are protocol ids in lower case, so lookups by id ignore case.
     */
    protected Hashtable               m_Protocols          = new Hashtable();
    
    /**
     * Creates a new CscConnection with the socket (with connected device) passed as parameter.
     * If the socket passed is null or not connected the CscException is thrown.
     * If there is problem with the socket streams we get IOException.
     * 
     * @param socket the <code>Socket</code> wich is already connected!
     * 
     * @throws CscException
     * @throws IOException
     */
    protected Connection( Socket socket ) throws CscException, IOException
    {
        m_Socket = socket;

        // A null socket leaves m_IsConnected false, so it fails at the check below like an
        // unconnected one.
        if ( m_Socket != null )
            m_IsConnected = m_Socket.isConnected();
        
        if ( ! m_IsConnected ){
        	CscException cscExc = new CscException( "BUG! Socket is not connected!" );
            
            log.error( cscExc );
            throw cscExc;
        }

        // Streams must exist before initFeatures sends the first command at the end of the
        // constructor.
        m_Input  = new PacketXmlInputStream( m_Socket.getInputStream() );
        m_Output = new DataOutputStream( m_Socket.getOutputStream() );
        
        SAXParserFactory saxFact = SAXParserFactory.newInstance();
        // Validation, namespaces and external entities are switched off; a parser that rejects any
        // of these features makes the constructor throw CscException.
        saxFact.setValidating( false );
        saxFact.setNamespaceAware( false );
        try {
            saxFact.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            saxFact.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            m_Parser = saxFact.newSAXParser();
        }catch( Exception e ){
            log.fatal("Unable to initialize SAX Parser!", e);
            throw new CscException("Unable to initialize SAXParser! " + e.getMessage());
        }
        
        // SAX warnings and errors are reported to System.err.
        m_SAXErrorHandler = new CscSAXErrorHandler( System.err );
        m_CommandsQueue = new CscCommandsQueue();
        
        // Sends CSC_Ack and parses its reply synchronously, so the constructor blocks until the
        // device answers or an exception is thrown.
        initFeatures();
    }

    /**
     * Sends command through the socket to the CSC device.
     * 
     * @param command the command to be sent
     * 
     * @throws IOException
     * @throws CscException
     */
    protected void sendCommandToDevice( CscCommand command ) throws IOException, CscException
    {
        if ( ! m_IsConnected ){
        	CscException cscExc = new CscException( "BUG! Socket is not connected!" );
            
            log.error( cscExc );
            throw cscExc;
        }

        // For any command containing CSC_Auth only that tag name is logged, so the user name and
        // password in the command text stay out of the log.
        if ( log.isDebugEnabled() ) {
            StringBuffer debugBuf = new StringBuffer();
            
            debugBuf.append( "\n=========== Send ============\n" );
            if ( command.getCommand().indexOf( CSC_Auth ) >= 0 )
                debugBuf.append( CSC_Auth );
            else
                debugBuf.append( command.getCommand() );
            debugBuf.append( "\n=============================" );
            
            log.debug( debugBuf );
        }
        
        // getBytes uses the platform default charset.
        byte buf[] = command.getCommand().getBytes();
        // The length word counts the 4-byte header and the trailing zero byte too; for a 20-byte
        // command it writes 25, then the 20 bytes, then 0, which is 25 bytes in all.
        m_Output.writeInt( buf.length + 4 + 1 ); // buf lenght + header size + null for end
        m_Output.write( buf );
        m_Output.writeByte( 0 ); // end of the command
    }

    protected void startSSL(String tlsVersion) throws IOException 
    {
        // Returns silently if SSL is already running or turned off, so executeCommands may call it
        // for every command.
        if ( m_SSLStarted )
            return;

        if ( m_DontStartSSL )
            return;
        
        try{
            // This sets a property for the whole JVM, not just for this connection.
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

            log.debug( "Init SSL: Begin" );

            if ( m_AuthHandler != null )
                m_AuthHandler.authStatus( AuthChallengeHandler.STAT_START_SSL );

            CscX509TrustManager tm = new CscX509TrustManager();
  
            SSLContext ctx = null;
            // Only "1.0", in any case, selects TLSv1; any other value, including null, selects
            // SSLv3. The context and the socket's enabled protocols below follow the same choice.
            if(tlsVersion != null && "1.0".equalsIgnoreCase(tlsVersion))
            {
            	ctx = SSLContext.getInstance("TLSv1");
            	log.debug ("CSC :: Connection :: startSSL :: initializing ssl context for protocol TLSv1");
            }
            else
            {
	            //Use SSL V3 by default
	            ctx = SSLContext.getInstance("SSLv3");
	            log.debug ("CSC :: Connection :: startSSL :: initializing ssl context for protocol SSLv3");
            }
            
            // No key managers are given, so no client certificate is offered; tm alone judges the
            // server's certificate.
            ctx.init( null, new TrustManager[]{tm}, new SecureRandom() );

            SSLSocketFactory ssf = ctx.getSocketFactory();
            
            // Keeps the plain socket before it is replaced by the SSL socket below.
            m_NonSSLSocket = m_Socket;
            
            // The SSL socket is layered over the connected socket with autoClose true, so closing
            // it also closes the plain socket, which close() relies on.
            SSLSocket sslSock = (SSLSocket) ssf.createSocket( m_Socket, m_Socket.getInetAddress().getHostAddress(), m_Socket.getPort(), true );
            if(tlsVersion != null && "1.0".equalsIgnoreCase(tlsVersion))
            {
            	//Enable TLS v1
            	sslSock.setEnabledProtocols(new String[]{"TLSv1"});
            	log.debug ("CSC :: Connection :: startSSL :: enabling protocol TLSv1");
            }
            else
            {
	            //Enable only SSL V3 on the socket
                sslSock.setEnabledProtocols(new String[]{"SSLv3"});
                log.debug ("CSC :: Connection :: startSSL :: enabling protocol SSLv3");
            }
            
            // The handshake runs here so that errors surface before m_Socket and the streams are
            // replaced.
            sslSock.startHandshake();
            
            m_Socket = sslSock;
            m_Input  = new PacketXmlInputStream( m_Socket.getInputStream() );
            m_Output = new DataOutputStream( m_Socket.getOutputStream() );
            
            log.debug( "Init SSL: End" );
            
            if ( m_AuthHandler != null )
                m_AuthHandler.authStatus( AuthChallengeHandler.STAT_SSL_STARTED );

            // The flag is set only after every step succeeds; after a failure it stays false and
            // m_Socket keeps the plain socket.
            m_SSLStarted = true;
        } catch ( IOException ioExc ) {
        	// Both catch blocks report FAIL_SSL_FAILURE to the handler. Exceptions other than
        	// IOException are rethrown as an IOException that carries only the message.
        	if ( m_AuthHandler != null )
                m_AuthHandler.authFail( AuthChallengeHandler.FAIL_SSL_FAILURE );

            log.error( "Init SSL: Error", ioExc );
            
            throw ioExc;
        } catch ( Exception e ) {
            if( m_AuthHandler != null )
                m_AuthHandler.authFail( AuthChallengeHandler.FAIL_SSL_FAILURE );
            
            log.error( "Init SSL: Error", e );
        	
            throw new IOException( e.getMessage() );
        }
        
    }

    protected void executeCommands() throws IOException, CscException
    {
        // A nested call while a command is running returns at once; the loop already running picks
        // up anything newly queued.
        if ( m_CurrentCommand != null )
            return;

        // The loop ends when the queue returns null, which also leaves m_CurrentCommand null so
        // the next sendCommand runs the queue again.
        while( (m_CurrentCommand = m_CommandsQueue.get()) != null ) // Execute all available commands
        {
            try {
                XMLReader reader = null;
                
                // A command without a processor is sent, and no reply is read for it.
                if ( m_CurrentCommand.getCommandProcessor() != null ) 
                {
                    reader = m_Parser.getXMLReader();
                    
                    reader.setContentHandler( m_CurrentCommand.getCommandProcessor() );
                    reader.setErrorHandler( m_SAXErrorHandler );
                    
                    // The processor gets the connection and command before sending, so during
                    // parsing it can queue follow-up commands through sendCommand.
                    m_CurrentCommand.getCommandProcessor().setConnection( this );
                    m_CurrentCommand.getCommandProcessor().setCommand( m_CurrentCommand );
                }

                sendCommandToDevice( m_CurrentCommand );
                
                // SSL starts after the command is written and before its reply is read, so the
                // reply arrives over the encrypted stream.
                if ( m_CurrentCommand.getCommandProtocolInfo() != null  && 
                	 "SSL".equalsIgnoreCase( m_CurrentCommand.getCommandProtocolInfo().getPrefferedEncryption() ) )
                    startSSL(m_CurrentCommand.getCommandProtocolInfo().getTLSVersion());
                    
                if ( m_CurrentCommand.getCommandProcessor() != null ){
                    // nextPacket moves the input to the next framed packet so the parser reads
                    // only that reply.
                    m_Input.nextPacket();
                    reader.parse( new InputSource( m_Input ) );
                }

                if ( m_CurrentCommand.getPostCommandInstruction() != null ) // So PostCommandInstruction will never work!
                    ; //implement this first!
                
            } catch ( SAXException e ) {
            	// A SAX error is reported as FAIL_CSC_PROTOCOL_ERROR and rethrown as CscException,
            	// which ends the loop with any later commands still queued.
            	if ( m_AuthHandler != null )
                    m_AuthHandler.authFail( AuthChallengeHandler.FAIL_CSC_PROTOCOL_ERROR );
                
                log.error( "Csc Protocol Error", e);
                
                throw new CscException("Csc Protocol error: " + e.getMessage());
            }
        }
    }
    
    /**
     * A call made while a command is being parsed, such as the RADIUS response from
     * CscAuthProcessor, only adds to the queue; the outer loop sends it after the current reply.
     */
    protected synchronized void sendCommand( CscCommand command ) throws IOException, CscException
    {
        m_CommandsQueue.put( command );
        if ( m_CurrentCommand == null )
            executeCommands();
    }

    /**
     * Returns true without sending anything if m_fFeatures is already set, and false if not
     * connected. Otherwise it returns m_fFeatures as it stands after the CSC_Ack reply has been
     * parsed.
     */
    protected boolean initFeatures() throws CscException, IOException
    {
        if ( m_fFeatures )
            return true;

        if( ! m_IsConnected )
            return false;
        
        sendCommand( new CscCommand( CscCommand.prepareCommand( CSC_Ack ), m_InfoProcessor ) );  

        return m_fFeatures;
    }

    public void close() throws IOException
    {
        // A second close, or a close after detachAndClose, does nothing.
        if ( ! m_IsConnected )
            return;
        
        m_IsConnected = false;

        if( m_Socket != null )
            m_Socket.close();
        m_Socket = null;
        
        m_NonSSLSocket = null;    // closed with ( m_Socket.close() )
    }

    /**
     * The socket is not closed: it is handed to the caller, and m_IsConnected is cleared so a
     * later close() returns early and leaves the handed-out socket open.
     */
    public Socket detachAndClose()
    {
        log.logAssert( m_Socket != null, "BUG! m_Socket == null");
        
        m_SessionSocket = m_Socket;
        m_Socket        = null;
        m_IsConnected   = false; 
        
        return m_SessionSocket;
    }
    
    //------------------------------- CSC Connection interface implementation ---------------------------------------------------
    public com.cydavik.protocol.csc.DeviceInfo getDeviceInfo() throws CscException
    {
        return m_DeviceInfo;
    }
    
    protected void setDeviceInfo( DeviceInfo deviceInfo )
    {
        if( deviceInfo != null )
        {
            // Host, port and address come from the current m_Socket, which must be non-null
            // whenever a non-null deviceInfo is passed.
            deviceInfo.setHost( m_Socket.getInetAddress().getHostAddress(), m_Socket.getPort() );
            deviceInfo.setInetAddress( m_Socket.getInetAddress() );
        }
        
        m_DeviceInfo = deviceInfo;
    }

    public com.cydavik.protocol.csc.ProtocolInfo getProtocolInfo( String id ) throws CscException
    {
        // The id is lower-cased to match addSupportedProtocol, so the lookup ignores case; a null
        // id throws NullPointerException.
        return (ProtocolInfo)m_Protocols.get( id.toLowerCase() );
    }

    public StringEnumeration getSupportedProtocols() throws CscException
    {
        return new StringEnumerationImpl( m_Protocols.keys() );
    }
    
    protected void addSupportedProtocol( com.cydavik.protocol.csc.spi.ProtocolInfo protocolInfo )
    {
        m_Protocols.put( protocolInfo.getId().toLowerCase(), protocolInfo );
    }
    
    public boolean isClosed()
    {
        return ! m_IsConnected;
    }

    public Socket startSession( String protocolID, AuthChallengeHandler authHandler ) throws CscException, IOException
    {
        // Stored for use by startSSL, executeCommands and the auth processors during this session.
        m_AuthHandler = authHandler;
        
        ProtocolInfo protocolInfo = (ProtocolInfo)getProtocolInfo( protocolID );
        if( protocolInfo == null )
        {
        	if( m_AuthHandler != null )
                m_AuthHandler.authFail( AuthChallengeHandler.FAIL_UNSUPPORTED_PROTOCOL );
            
        	CscException cscExc = new CscException( new StringBuffer( "Selected protocol '" )
        			                        .append( protocolID )
        			                        .append( "' is not supported!" )
        			                        .toString() );
            
            log.error( cscExc );
            throw cscExc;
        }
        
        protocolInfo.getPrefferedEncryption();
        String preffAuth = protocolInfo.getPrefferedAuth();
        
        // Native and None send CSC_Start_Session with no processor, so no reply is read; the
        // socket is handed over as soon as the command is sent and any SSL switch is done.
        if ( "Native".equalsIgnoreCase( preffAuth ) || "None".equalsIgnoreCase( preffAuth ) )
        {
            if( m_AuthHandler != null )
            {
                m_AuthHandler.authStart( preffAuth );
                m_AuthHandler.authStatus( AuthChallengeHandler.STAT_START_SESSION );
            }
            
            sendCommand( new CscCommand( CscCommand.prepareCommand( CSC_Start_Session, "ProtocolID", protocolInfo.getId() ),
                                         null, protocolInfo ) );
        	
        	return detachAndClose();            
        
        } else if ( "CSC".equalsIgnoreCase( preffAuth ) ) {
            // The CSC path needs the handler for the user name and password, so a null handler is
            // rejected here.
            if( m_AuthHandler == null ){
            	CscException cscExc = new CscException("BUG! AuthChallengeHandler is null in method Connection.startSession(...)!");
                
                log.error( cscExc );
                throw cscExc;
            }
            
            m_AuthHandler.authStart( preffAuth );
            
            m_AuthHandler.authStatus( AuthChallengeHandler.STAT_START_SESSION );
            // Start session is sent first; the credentials follow in CSC_Auth, whose reply
            // m_AuthProcessor parses. Any RADIUS response that the reply makes the processor queue
            // is run before this sendCommand returns.
            sendCommand( new CscCommand(CscCommand.prepareCommand( CSC_Start_Session, "ProtocolID", protocolInfo.getId() ),
            							null, protocolInfo ) );
            
            String userName = m_AuthHandler.authGetUserName();
            String userPass = m_AuthHandler.authGetUserPassword( userName );

            String tags[]  = new String []{ "UserName", "Password" };
            String data[]  = new String []{ userName  , userPass   };
            
            m_AuthProcessor.setAuthHandler( m_AuthHandler );
            
            m_AuthHandler.authStatus( AuthChallengeHandler.STAT_START_AUTH );
            sendCommand( new CscCommand( CscCommand.prepareCommand( CSC_Auth, tags, data ), 
                                         m_AuthProcessor, protocolInfo ) );
            
            // isPass is read only after the whole queue, RADIUS rounds included, has been run.
            if( m_AuthProcessor.isPass() ){
                m_AuthHandler.authStatus( AuthChallengeHandler.STAT_AUTH_PASS );
                return detachAndClose();
            }

            // The socket is closed before the failure is reported and the exception is thrown.
            close();
            
            if ( m_AuthHandler != null ) {
                m_AuthHandler.authStatus( AuthChallengeHandler.STAT_AUTH_FAIL );
                m_AuthHandler.authFail( AuthChallengeHandler.FAIL_CSC_FAIL );
            }
            
            // 0 means no error code was read from CSC_Fail. For example -19931 maps to
            // CscSingleUserLoginException, -19939 to CscUserPasswordExpiredException, and any
            // other non-zero code goes into a CscBadLoginException with that code.
            int errorCode = m_AuthProcessor.getErrorCode();
            log.debug( new StringBuffer( "CSC Fail Received. ErrorCode : " ).append( errorCode ).toString() );
            
            if(errorCode == CscAuthProcessor.RDM_ERROR_SECURITY_INVALID_SINGLE_USER_LOGIN) {
            	throw new CscSingleUserLoginException("Single user login enabled on the device and the user has already logged in!");
            }
            else if(errorCode == CscAuthProcessor.RDM_ERROR_SECURITY_USER_PASSWORD_EXPIRED) {
            	throw new CscUserPasswordExpiredException("User password is expired. Change the password by login to device then resume!");
            }
            else if(errorCode == 0) {
            	throw new CscBadLoginException("Incorrect Username or Password!");
            }
            else {
            	throw new CscBadLoginException("CSC Fail Received", errorCode);
            }
            
        } else if ( "CSC_Private_Key".equalsIgnoreCase( preffAuth ) ) {
            if ( m_AuthHandler == null ) {
            	CscException cscExc = new CscException("BUG! AuthChallengeHandler is null in method Connection.startSession(...)!");
                log.error( cscExc );
                throw cscExc;
            }

            m_AuthHandler.authStart( preffAuth );

            // A null session id is passed to the processor for this path, while the session-key
            // overload passes a real id; the handler lets the processor ask for what it needs.
            m_PrivateKeyProcessor.setAuthHandler( m_AuthHandler );
            m_PrivateKeyProcessor.setSessionId( null );
            
        	m_AuthHandler.authStatus( AuthChallengeHandler.STAT_START_SESSION );
        	sendCommand( new CscCommand(CscCommand.prepareCommand( CSC_Start_Session, "ProtocolID", protocolInfo.getId() ),
        								m_PrivateKeyProcessor, protocolInfo ) );
            
        	// Reported after the start-session reply has been parsed, since that reply carries the
        	// authentication here.
        	m_AuthHandler.authStatus( AuthChallengeHandler.STAT_START_AUTH );
        	
            if ( m_PrivateKeyProcessor.isPass() ){
            	m_AuthHandler.authStatus( AuthChallengeHandler.STAT_AUTH_PASS );
                
                return detachAndClose();
            }
            
            close();

            if ( m_AuthHandler != null ) {
                m_AuthHandler.authStatus( AuthChallengeHandler.STAT_AUTH_FAIL );
                m_AuthHandler.authFail( AuthChallengeHandler.FAIL_INCORRECT_SESSIONIDKEY );
            }
            
            log.debug("Incorrect SessionId or SessionKey");
            throw new CscBadLoginException("Incorrect SessionId or SessionKey!");
        }

        // Any other value, including null, ends here because equalsIgnoreCase returns false for
        // null.
        if ( m_AuthHandler != null )
        	m_AuthHandler.authFail( AuthChallengeHandler.FAIL_UNSUPPORTED_AUTHENTICATION_SCHEME );

        CscException cscExc = new CscException( new StringBuffer( "Protocol Authentication scheme '" )
        	                            .append( preffAuth ) 
        	                            .append( "' is not supported by the driver!" )
        	                            .toString() );
        log.error( cscExc );
        throw cscExc;
    }
    
    /**
     * No handler is used on this path, so no status or failure callbacks are made; the processor
     * gets the session key, and the session id goes both to it and into the command.
     */
    public Socket startSession(String protocolID, String sessionID, Key sessionKey) throws CscException, IOException
    {
        ProtocolInfo protocolInfo = (ProtocolInfo)getProtocolInfo( protocolID );
        
        if( protocolInfo == null )
        {
            CscException cscExc = new CscException( new StringBuffer( "Selected protocol '" )
                    .append( protocolID )
                    .append( "' is not supported!" )
                    .toString() );

            log.error( cscExc );
            throw cscExc;
        }

        m_SessionKeyProcessor.setAuthHandler( null );
        m_SessionKeyProcessor.setSessionId( sessionID );
        m_SessionKeyProcessor.setSessionKey( sessionKey );           

        String tags[] = new String[] {"ProtocolID", "SessionID"};
        String values[] = new String[] {protocolInfo.getId(), sessionID};

        sendCommand( new CscCommand( CscCommand.prepareCommand( CSC_Start_Session, tags, values ),  
                                     m_SessionKeyProcessor, protocolInfo ) );

        if ( m_SessionKeyProcessor.isPass() ){
            return detachAndClose();
        }

        close();

        log.debug("Incorrect Username or Password");

        throw new CscBadLoginException("Incorrect Username or Password!");

    }

    public synchronized void setSoTimeout( int timeout ) throws SocketException
    {
        // Affects only the current socket; after close or detachAndClose it does nothing.
        if ( m_Socket != null )
            m_Socket.setSoTimeout( timeout );
    }

    public synchronized void setDontStartSSL( boolean dontStartSSL )
    {
        // Has effect only if set before the command that would start SSL is executed.
        m_DontStartSSL = dontStartSSL;    
    }
    
    public Socket getSessionSocket()
    {
        // Returns null, after logging, if detachAndClose has not been called.
        log.logAssert( m_SessionSocket != null, "BUG! m_SessionSocket == null");
        
        return m_SessionSocket;
    }
    
    public Socket getNotEncryptedSocket()
    {
        // Returns null, after logging, if SSL was never started.
        log.logAssert( m_NonSSLSocket != null, "BUG! m_NonSSLSocket == null");
        
        return m_NonSSLSocket;
    }
}
