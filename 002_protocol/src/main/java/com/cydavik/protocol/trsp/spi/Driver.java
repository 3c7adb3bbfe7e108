package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.csc.ProtocolInfo;
import com.cydavik.protocol.csc.spi.CscX509TrustManager;
import com.cydavik.protocol.rdm.Session;
import com.cydavik.protocol.trsp.TrspException;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdHandshakeAck;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdIdentifyRemote;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspAck;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNack;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspStrangeHandshakeAck;
import com.cydavik.protocol.trsp.spi.payload.struct.HandshakeAck;
import com.cydavik.protocol.trsp.spi.payload.struct.IdentifyRemote;
import com.cydavik.protocol.trsp.spi.payload.struct.IdentifyRemoteOsType;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerId;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerIdSecurityFlags;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataOutputStream;
import com.cydavik.protocol.util.spi.BooleanReference;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;
import com.cydavik.protocol.util.spi.BufferedDataOutputStream;
import com.cydavik.protocol.util.spi.IntReference;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataOutputStream;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TRSP driver that opens two CSC sessions per connection, a read connection and a write
 * connection, and runs the IP-Reach handshake over both before returning a Connection.
 */
public class Driver implements com.cydavik.protocol.trsp.Driver {
	private static final Logger log = Logger.getLogger(Driver.class.getName());

	protected static final String TRSP_PROTOCOL_ID = "IP-Reach";
	protected static final int TRSP_SUPPORTED_PROTOCOL_VERSION = 20;
	protected static final int MAJOR_VERSION = 1;
	protected static final int MINOR_VERSION = 0;
	protected static final int WAIT_FOR_SERVER_ID = 5 * 1000;

	
	/**
	 * Fixed-credential handler built by exactly one of its constructors. The status and progress
	 * callbacks do nothing.
	 */
	protected class AuthChallenge implements AuthChallengeHandler {
		protected String      m_User = null; 
		protected String      m_Pass = null;
		protected Session     m_Sess = null;
		protected Key         m_PKey = null;

		protected AuthChallenge(String user, String pass) {
			m_User = user;
			m_Pass = pass;
		}

		protected AuthChallenge(Session sess) {
			m_Sess = sess;
		}

		protected AuthChallenge(Key privateKey) {
			m_PKey = privateKey;
		}

		public void authDone() {
		}

		public void authFail(int failCode) {
		}

		public void authStatus(int statusCode) {
		}

		public Key authGetPrivateKey() {
			return m_PKey;
		}

		public String authGetRadiusAnswer(String radiusQuestion) {
			return null;
		}

		public Key authGetSessionKey(String sessionId) {
			// A session key is returned only when the requested id matches the stored session's
			// id, ignoring case.
			if (m_Sess != null && sessionId != null && sessionId.equalsIgnoreCase(m_Sess.getId()))
				return m_Sess.getKey();
			return null;
		}

		public String authGetUserName() {
			return m_User;
		}

		public String authGetUserPassword(String userName) {
			// The password is returned only for the stored user name, ignoring case. A null name
			// gets null.
			if (userName != null && userName.equalsIgnoreCase(m_User))
				return m_Pass;
			return null;
		}

		public String authGetUserNewPassword(String userName) {
			// This handler has no new password to offer, so an expired password ends the login.
			log.error("Server password is EXPIRED! Please use Connect with 'AuthChallengeHandler'!");
			return null;			
		}

		public void authStart(String type) {
		}
	}

	/*
	 * Open the connection to the TRSP server and perform authentification and
	 * handshake procedure
	 * 
	 * @parametr host host name
	 * 
	 * @parametr port port number
	 * 
	 * @parametr authHandler authentification callback
	 * 
	 * @parametr socketConnectionTimeout TCP socket connection timeout in [ms]
	 * 
	 * @parametr socketReadTimeout TCP socket read timeout in [ms]
	 * 
	 * @throws com.cydavik.protocol.trsp.TrspException
	 */
	public com.cydavik.protocol.trsp.Connection connect(String host, int port, AuthChallengeHandler authHandler, 
			int socketConnectionTimeout, int socketReadTimeout)
			throws com.cydavik.protocol.ProtocolException, CscException, IOException {
		// The connection timeout passed down is three times the read timeout. For example, a 10000
		// ms read timeout gives 30000 ms.
		return serverHandshake(null, host, port, authHandler, 
				3 * socketReadTimeout, socketReadTimeout);
	}

	/*
	 * Open the connection to the TRSP server and perform authentification and
	 * handshake procedure
	 * 
	 * @parametr host host name
	 * 
	 * @parametr port port number
	 * 
	 * @parametr user user name
	 * 
	 * @parametr pass user password
	 * 
	 * @parametr socketConnectionTimeout TCP socket connection timeout in [ms]
	 * 
	 * @parametr socketReadTimeout TCP socket read timeout in [ms]
	 * 
	 * @throws com.cydavik.protocol.trsp.TrspException
	 */
	public com.cydavik.protocol.trsp.Connection connect(String host, int port, String user, String pass,
			int socketConnectionTimeout, int socketReadTimeout)
			throws com.cydavik.protocol.ProtocolException, CscException, IOException {
		
		return serverHandshake(null, host, port, 
				new AuthChallenge(user, pass), 3 * socketReadTimeout, socketReadTimeout);
	}

	/*
	 * Open the connection to the TRSP server for already authentificated
	 * session
	 * 
	 * @parametr session authentificated session
	 * 
	 * @parametr socketConnectionTimeout TCP socket connection timeout in [ms]
	 * 
	 * @parametr socketReadTimeout TCP socket read timeout in [ms]
	 * 
	 * @throws com.cydavik.protocol.trsp.TrspException
	 */
	public com.cydavik.protocol.trsp.Connection connect(Session session, int socketConnectionTimeout, int socketReadTimeout)
			throws com.cydavik.protocol.ProtocolException, CscException, IOException {
		
		// Host and port are placeholders here. _cscConnect takes the session branch and uses the
		// session's own address and port.
		return serverHandshake(session, null, -1, new AuthChallenge(session), socketReadTimeout * 3, socketReadTimeout);
	}
	
	/*
	 * Connect to CSC-Device and get session for server in parameter
	 * Note: CSC Client will hide protocol packets from CSC-protocol.
	 */
	private com.cydavik.protocol.csc.Connection _cscConnect(Session session, String host, int port,
			AuthChallengeHandler authHandler, int socketConnectionTimeout, int socketReadTimeout)
			throws ProtocolException, CscException, IOException {

		com.cydavik.protocol.csc.Driver cscDriver = null;
		try {
			cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch (ProtocolException pe) {
			log.fatal("Unable to get CscDriver", pe);
			throw pe;
		}
		com.cydavik.protocol.csc.Connection cscConnection = null;
		// A given session takes priority and reuses its address, id and key. Otherwise authHandler
		// drives a fresh login. With neither, an IllegalArgumentException is thrown.
		if (session != null) {
			// connect to CSC, and start IPReach session by given session
			if (session.isClosed()) throw new TrspException("S0003");
			cscConnection = cscDriver.connect(session.getInetAddress(), session.getPort(),
											socketConnectionTimeout, socketReadTimeout);

			cscConnection.getDeviceInfo();
			ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(TRSP_PROTOCOL_ID);
			// A device that does not list the IP-Reach protocol is rejected with S0002.
			if (protocolInfo == null) {
				log.error("Unable to get ProtocolInfo for RDM protocol!");
				throw new TrspException("S0002");
			}
			// The CSC layer must not start SSL itself. SSL for TRSP is decided later from the
			// SERVER_ID security flags.
			cscConnection.setDontStartSSL(true); // disable SSL
			cscConnection.startSession(protocolInfo.getId(),
					session.getId(), session.getKey());
		} else if (authHandler != null) {
			// connect to CSC, and start IPReach session by given host/port
			cscConnection = cscDriver.connect(host, port,
								socketConnectionTimeout, socketReadTimeout);

			cscConnection.getDeviceInfo();
			ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(TRSP_PROTOCOL_ID);
			if (protocolInfo == null) {
				log.error("Unable to get ProtocolInfo for RDM protocol!");
				throw new TrspException("S0002");
			}
			cscConnection.setDontStartSSL(true); // disable SSL
			cscConnection.startSession(protocolInfo.getId(), authHandler);
		} else {
			throw new IllegalArgumentException();
		}

		return cscConnection;
	}

	/*
	 * Receive ServerId structure from the server and determine stream bytes
	 * order.
	 * 
	 * @param socket Server socket
	 * 
	 * @param byteOrder receives the determined byte order (1 = big endian, 2 = little endian)
	 * 
	 * @returns received ServerId
	 * 
	 * @throws IOException
	 */
	private ServerId _receiveServerIdAndDetermineByteOrder(Socket socket, 
			IntReference byteOrder) 
		throws IOException {
		ServerId serverId = null;
		log.debug("Start Receive RAW ServerID Structure");

		int rawServerIdSize = ServerId.def.getStaticSize();
		byte[] rawServerId = new byte[rawServerIdSize];
		int readLen = 0;
		try {
			int orgTimeout = socket.getSoTimeout();
			// Only this one read waits up to WAIT_FOR_SERVER_ID (5000 ms). The caller's timeout is
			// put back after a successful read.
			socket.setSoTimeout(WAIT_FOR_SERVER_ID);
			// wait for server ID for maximal 5s
			readLen = socket.getInputStream().read(rawServerId);
			socket.setSoTimeout(orgTimeout);
		} catch (IOException ioe) {
			log.debug("SERVER_ID Receive Error: "+ioe.toString()+"; pass exception to application level!", ioe);
			throw ioe;
		}
		if (readLen < rawServerIdSize) {
			log.debug("SERVER_ID Receive Error: Read " + 
					readLen +" bytes, but minimum payload size is " + rawServerIdSize + "bytes!");
			throw new IOException("Unable to Read All SERVER_ID payload data"); 
		}
		
		// the byte order giving the smaller structure size is taken
		ServerId beServerId = (ServerId) ServerId.def.readBigEndian(rawServerId, 0, null);
		ServerId leServerId = (ServerId) ServerId.def.readLittleEndian(rawServerId, 0, null);

		// The cbSize field is decoded both ways and the smaller value wins, because reading with
		// the wrong byte order swaps the bytes into a much larger number. For example, a two-byte
		// size of 0x0040 read swapped gives 0x4000. Equal values fall to little endian.
		if (beServerId.cbSize < leServerId.cbSize) {
			log.debug("Stream is BigEndian!");
			byteOrder.setValue(Connection.BYTE_ORDER_BIG);
			serverId =  beServerId;
		} else {
			log.debug("Stream is LittleEndian! (NetworkByteOrder)");
			byteOrder.setValue(Connection.BYTE_ORDER_LITTLE);
			serverId = leServerId;
		}
		log.debug("Receive ServerId: "+serverId.toString());
		// A server may send a ServerId larger than the static layout, so the extra bytes are
		// skipped to keep the next packet header aligned.
		if (serverId.cbSize > rawServerIdSize) {
			socket.getInputStream().skip(serverId.cbSize - rawServerIdSize);
		}
		return serverId;
	}

	/**
	 * Start SSL if needed
	 * 
	 * @param socket TCP socket
	 * @param serverId SERVER_ID values
	 * @param sslStarted SSL is started reference
	 * @return SSL or TCP socket based on config
	 * @throws IOException
	 */
	private Socket _startSslIfNeeded(Socket socket, ServerId serverId, 
			BooleanReference sslStarted) throws IOException {
		log.debug("Check if SSL is needed!");
		// Any one of the three SSL flags is enough to require SSL.
		if (serverId.securityFlags.isSet(ServerIdSecurityFlags.SSL_WITH_NULL)
			|| serverId.securityFlags.isSet(ServerIdSecurityFlags.SSL_WITH_RC4)
			|| serverId.securityFlags.isSet(ServerIdSecurityFlags.SSL_WITH_SSL)) {
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			log.debug("SSL is Required! Start SSL Handshake!");
			SSLSocketFactory socketFactory = null;
			try {
				SSLContext ctx = SSLContext.getInstance("SSLv3");
				ctx.init(null, new TrustManager[] {new CscX509TrustManager()}, new SecureRandom());
				socketFactory = ctx.getSocketFactory();
			} catch (NoSuchAlgorithmException nsae) {
				log.error("initSSL:Error", nsae);
				throw new IOException("StartSSL: "+nsae.getMessage());
			} catch (KeyManagementException kme) {
				log.error("initSSL:Error: ", kme);
				throw new IOException("StartSSL: "+kme.getMessage());
			}
			// The SSL socket is layered over the already connected session socket, using its
			// address and port.
			SSLSocket sslSocket = 
				(SSLSocket)socketFactory.createSocket(socket,
						socket.getInetAddress().getHostAddress(),
						socket.getPort(), false);
			sslSocket.setEnabledProtocols(new String[] {"SSLv3"});
			// The handshake is started here so SSL failures surface during connect rather than on
			// the first packet.
			sslSocket.startHandshake();
			socket = sslSocket;
			log.debug("SSL is Started!");
			sslStarted.setValue(true);
		} else {
			log.debug("SSL is NOT required!");
			sslStarted.setValue(false);
		}
		return socket;
	}

	/**
	 * Receive HandshakeAck from server and check packet checksum.
	 * 
	 * @param in TRSP Stream
	 * @return HandshakeAck
	 * @throws IOException
	 * @throws TrspException
	 */
	private HandshakeAck _receiveHandshakeAckFromServer(
			BufferedDataInputStream in) 
			throws IOException, TrspException {
		TrRspStrangeHandshakeAck strangePkt = null;
		PacketHeader strangePktHead = null;

		try {
			// The mark lets a header read that times out rewind the buffer. The header then stays
			// null and the method throws S0001.
			in.mark(2048);
			strangePktHead = PacketHeader.read(in);
		} catch (SocketTimeoutException ste) {
			try {
				in.reset();
			} catch (IOException ioe) {
				// this shall NEVER happened! (Buffer is enough)
				log.error("BUG: Strange Exception!", ioe);
			}
		}

		// try to read strange HandshakeAck (nonstandard packet Size)
		if ((strangePktHead != null) &&
				( strangePktHead.getPacketSize() == TrRspStrangeHandshakeAck.def.getStaticSize() ) ) {
			strangePkt = (TrRspStrangeHandshakeAck) TrRspStrangeHandshakeAck.def.read(strangePktHead, in);
			log.debug("Received: "+strangePkt.toString());
		}	

		if (strangePkt == null) {
			log.error("Invalid HandshakeAck command from server!");
			throw new TrspException("S0001"); 
		}
		
		// The checksum is checked before the signature. Both the TR_WR and plain TR_HANDSHAKE
		// signatures are accepted.
		HandshakeAck handshakeAck = (HandshakeAck) strangePkt.getPayload();
		if (handshakeAck.isChecksumValid() == false) {
			log.error("Invalid HandshakeAck checksum from server!");
			log.debug("Packet Checksum="+
					Long.toHexString( handshakeAck.checksum & 0xffffffffL ));
			throw new TrspException("S0001"); 
		}
		
		if ( 	(handshakeAck.signature != HandshakeAck.TR_WR_HANDSHAKE_SIGNATURE) &&
				(handshakeAck.signature != HandshakeAck.TR_HANDSHAKE_SIGNATURE)	) {
			log.error("Invalid HandshakeAck signature from server!");
			log.debug("Packet Signature="+
					Long.toHexString( handshakeAck.signature & 0xffffffffL ));
			throw new TrspException("S0001");
		}
		
		return handshakeAck;
	}
	
	/**
	 * Send HandshakeAck with corrected signature to server.
	 * @param out TRSP strean
	 * @param serverHandshake HandshakeAck packet
	 * @param signature new signature
	 * @throws TrspException
	 */
	private void _sendHandshakeAck(
			BufferedDataOutputStream out, HandshakeAck serverHandshake, 
			int signature)
			throws TrspException {
		// The reply echoes the server's clientIp, timeStamp, index, random, connCount and
		// clientPort, with only the signature replaced. makeChecksum must run after every field is
		// set, or the checksum covers stale values.
		TrCmdHandshakeAck cmdHandshakeAck = new TrCmdHandshakeAck();
		((HandshakeAck)cmdHandshakeAck.getPayload()).signature = signature;
		((HandshakeAck)cmdHandshakeAck.getPayload()).clientIp = serverHandshake.clientIp;
		((HandshakeAck)cmdHandshakeAck.getPayload()).timeStamp = serverHandshake.timeStamp;
		((HandshakeAck)cmdHandshakeAck.getPayload()).index = serverHandshake.index;
		((HandshakeAck)cmdHandshakeAck.getPayload()).random = serverHandshake.random;
		((HandshakeAck)cmdHandshakeAck.getPayload()).connCount = serverHandshake.connCount;
		((HandshakeAck)cmdHandshakeAck.getPayload()).clientPort = serverHandshake.clientPort;
		((HandshakeAck)cmdHandshakeAck.getPayload()).makeChecksum();

		// Handshake replies are always sent with packet id 1.
		cmdHandshakeAck.getHeader().setPacketId(1);
		try {
			log.debug("Send: "+cmdHandshakeAck.toString());
			cmdHandshakeAck.write(out);
			out.flush();
		} catch (Exception e) {
			log.error("Send Error!", e);
			throw new TrspException("S0001");
		}
	}
	
	/**
	 * Receive Ack or Nack packet from server.
	 * @param in Stream
	 * @return value is OK or Error code from Nack
	 * @throws IOException
	 * @throws TrspException
	 */
	private int _receiveAckNackFromServer(
			BufferedDataInputStream in) throws IOException,
			TrspException {
		TrRspAck ackPkt = null;
		TrRspNack nackPkt = null;
		PacketHeader pktHead = null;

		try {
			// The mark size of 32 only covers the packet header read.
			in.mark(32);
			pktHead = PacketHeader.read(in);
		} catch (SocketTimeoutException ste) {
			try {
				in.reset();
			} catch (IOException ioe) {
				// this shall NEVER happened! (Buffer is enough)
				log.error("BUG: Strange Exception!", ioe);
			}
		}
		
		// first try to read ACK
		if (pktHead != null) {
			// A return of 0 means Ack. Any other value is the Nack error code, and an unexpected
			// command throws S0001.
			if (pktHead.getPacketCommand() == TrRspAck.def.getCommand()) {
				ackPkt = (TrRspAck) TrRspAck.def.read(pktHead,  in);
				log.debug("Received: "+ackPkt.toString());
				return 0;
			} else if (pktHead.getPacketCommand() == TrRspNack.def.getCommand()) {
				nackPkt = (TrRspNack)TrRspNack.def.read(pktHead, in);
				log.debug("Received: "+nackPkt.toString());
				return nackPkt.getError();
			} else {
				// Another packet from server -- this is strange!
				log.fatal("Waiting for Ack/Nack, but received "+pktHead.toString());
				throw new TrspException("S0001"); 
			}
		} else {
			throw new TrspException("S0001"); 
		}
	}
	
	/**
	 * Send IdentifyRemote command to the server
	 * @param out
	 * @throws TrspException
	 */
	private void _sendIdentifyRemote(BufferedDataOutputStream out) throws TrspException {
		TrCmdIdentifyRemote cmdIdentifyRemote = new TrCmdIdentifyRemote();
		IdentifyRemote identifyRemote = (IdentifyRemote)cmdIdentifyRemote.getPayload();
		identifyRemote.protocolVersion = TRSP_SUPPORTED_PROTOCOL_VERSION;
		identifyRemote.osType.set(IdentifyRemoteOsType.UNKNOWN);
		identifyRemote.flags.clear();
		identifyRemote.extraData = 0;
		identifyRemote.reserved[0] = 0;
		identifyRemote.reserved[1] = 0;
		identifyRemote.reserved[2] = 0;
		identifyRemote.reserved[3] = 0;

		try {
			log.debug("Send: "+cmdIdentifyRemote.toString());
			cmdIdentifyRemote.write(out);
			out.flush();
		} catch (Exception e) {
			log.error("Send Error!", e);
			throw new TrspException("S0001");
		}
	}	

	/**
	 * Close read and write socket
	 * @param rdSocket read socket
	 * @param wrSocket write socket
	 */
	private void _closeSockets(
			Socket rdSocket, Socket wrSocket) {
		// Each close is attempted separately, so a failure on one socket does not keep the other
		// open.
		try {
			if (rdSocket != null)
				rdSocket.close();
		} catch (Exception e) {
			log.debug("rdSocket.close()", e);
		}
		try {
			if (wrSocket != null)
				wrSocket.close();
		} catch (Exception e) {
			log.debug("wrSocket.close()", e);
		}
	}

	/**
	 * This method perform connection between server and device:
	 * 
	 * 1) connect to CSC device - start session
	 * 3) receive SERVER_ID from PDU
	 * 4) Set byteOrdering from received Server ID
	 * 5) Start SSL
	 * 6) Receive HandshakeAck
	 * 7) Also send CLIENT_TO_SERVER and CLIENT_FROM_SERVER HandshakeAck to server...
	 * 8) Make CSC connection and start session for secondary (write) connection
	 * 9) Receive Ack/Nack from server
	 * 10) Send IdentifyRemote command
	 * 11) Return Connection object for RDM session...
	 * 
	 * @param session authenticated RDM session (for Multi-Connection) or null (for new connection)
	 * @param host PDU host
	 * @param port PDU port
	 * @param authHandler authentication handler for authentication (host connection) or
	 *                 already authentificated Session (for Multi-Connection)
	 * @param socketConnectionTimeout socket connect timeout
	 * @param socketReadTimeout socket read timeout
	 * @return TRSP Connection object
	 * @throws com.cydavik.protocol.ProtocolException
	 * @throws CscException
	 * @throws IOException
	 */
	private com.cydavik.protocol.trsp.Connection serverHandshake(
			Session session, String host, int port, AuthChallengeHandler authHandler, 
			int socketConnectionTimeout, int socketReadTimeout) 
			throws IOException {
		Socket rdSocket = null;
		Socket wrSocket = null;
		Socket rdSslSocket = null;
		Socket wrSslSocket = null;
		
		// 1) connect to CSC device - start session
		com.cydavik.protocol.csc.Connection rdConn = 
			_cscConnect(session, host, port, authHandler, 
					socketConnectionTimeout, socketReadTimeout );

		// step 2 is in _cscConnect...
		// check for protocolInfo for IP-Reach was made in the _cscConnect protocol
		DeviceInfo deviceInfo = rdConn.getDeviceInfo(); 
		rdSocket = rdConn.getSessionSocket();
		boolean handshakeDone = false;
		try {
		
		// 3) Now we can receive SERVER_ID and set server byte order
		IntReference byteOrder = new IntReference();
		// SERVER_ID is read on the raw session socket, before SSL and before any typed stream
		// exists, because its bytes decide both the byte order and whether SSL is needed.
		ServerId serverId = _receiveServerIdAndDetermineByteOrder(rdSocket, byteOrder);
		
		// Connection stage #10
		authHandler.authStatus(10);
		
		// 4) SSL
		BooleanReference sslStarted = new BooleanReference();
		rdSslSocket = _startSslIfNeeded(rdSocket, serverId, sslStarted);
		// Status 11 reports that SSL was started, and 12 reports a plain connection.
		if (sslStarted.getValue()) {
			authHandler.authStatus(11);
		} else {
			authHandler.authStatus(12);
		}
		
		// Make stream for first (read) connection.
		BufferedDataInputStream rdIn = null;
		BufferedDataOutputStream rdOut = null;
		// When no SSL is started, rdSslSocket holds the raw socket itself, so the streams always
		// wrap rdSslSocket.
		if (byteOrder.getValue() == Connection.BYTE_ORDER_BIG) {
			rdIn = new BigEndianBufferedDataInputStream(rdSslSocket != null ?
					rdSslSocket.getInputStream() : rdSocket.getInputStream() );
			rdOut = new BigEndianBufferedDataOutputStream(rdSslSocket != null ?
					rdSslSocket.getOutputStream() : rdSocket.getOutputStream() );
		} else {
			rdIn = new LittleEndianBufferedDataInputStream(rdSslSocket != null ?
					rdSslSocket.getInputStream() : rdSocket.getInputStream());
			rdOut = new LittleEndianBufferedDataOutputStream(rdSslSocket != null ?
					rdSslSocket.getOutputStream() : rdSocket.getOutputStream());
		}

		// 6) Receive Handshake Ack SERVER --> CLIENT
		HandshakeAck handshakeAck = _receiveHandshakeAckFromServer(rdIn);

		// 7) Send Ack to server CLIENT --> SERVER
		_sendHandshakeAck(rdOut, handshakeAck, HandshakeAck.TR_WR_HANDSHAKE_SIGNATURE);
		
		// Connection stage #13
		authHandler.authStatus(13);
		
		// Now make second connection to CSC
		com.cydavik.protocol.csc.Connection wrConn = _cscConnect(session, host, port, authHandler, 
				socketConnectionTimeout, socketReadTimeout);
		// step 2 is in _cscConnect...
		wrSocket = wrConn.getSessionSocket();
		
		// 3) Receive SERVER_ID of the second connection; the first connection's byte order is used
		IntReference dummyByteOrder = new IntReference();
		// The write connection also sends a SERVER_ID, and it must be consumed before SSL or
		// packets. Its byte order is discarded, and the read connection's order is used for both
		// streams.
		_receiveServerIdAndDetermineByteOrder(wrSocket, dummyByteOrder);
		
		// 4) SSL
		BooleanReference dummySslStarted = new BooleanReference();
		// SSL on the write connection is decided by the read connection's serverId flags, not by
		// the SERVER_ID just received.
		wrSslSocket = _startSslIfNeeded(wrSocket, serverId, dummySslStarted);
		
		// Stream
		BufferedDataInputStream wrIn = null;
		BufferedDataOutputStream wrOut = null;
		if (byteOrder.getValue() == Connection.BYTE_ORDER_BIG) {
			wrIn = new BigEndianBufferedDataInputStream(wrSslSocket != null ?
					wrSslSocket.getInputStream() : wrSocket.getInputStream() );
			wrOut = new BigEndianBufferedDataOutputStream(wrSslSocket != null ?
					wrSslSocket.getOutputStream() : wrSocket.getOutputStream() );
		} else {
			wrIn = new LittleEndianBufferedDataInputStream(wrSslSocket != null ?
					wrSslSocket.getInputStream() : wrSocket.getInputStream());
			wrOut = new LittleEndianBufferedDataOutputStream(wrSslSocket != null ?
					wrSslSocket.getOutputStream() : wrSocket.getOutputStream());
		}
		
		// 6) Receive Handshake Ack 
		_receiveHandshakeAckFromServer(wrIn);
	
		// 7) Send Ack to server (based on the first connection's HandshakeAck)
		_sendHandshakeAck(wrOut, handshakeAck, HandshakeAck.TR_RD_HANDSHAKE_SIGNATURE);
		
		// The server's verdict on the whole handshake arrives on the read connection, and only
		// after both connections have replied.
		int error = _receiveAckNackFromServer(rdIn);

		if (error != 0) {
			// Nack from Server!
			switch(error) {
			// Nack codes 10 and 11 map to status 15, failure 11 and S0004. Every other code maps
			// to status 16, failure 12 and S0000.
			case 10:
			case 11:
				log.debug("Nack from Server: "+Nack.getErrorName(error));
				authHandler.authStatus(15);
				authHandler.authFail(11);
				throw new TrspException("Nack '"+Nack.getErrorName(error)+
						"' from server in Handshake procedure!", "S0004");	
			default:
				log.debug("Nack from Server: "+Nack.getErrorName(error));
				authHandler.authStatus(16);
				authHandler.authFail(12);
				throw new TrspException("Nack '"+Nack.getErrorName(error)+
						"' from server in Handshake procedure!", "S0000");	
			}
		}
		
		authHandler.authStatus(14);	
		
		// 9) Send IdentifyRemote
		_sendIdentifyRemote(wrOut);
		// This is set only after IdentifyRemote is sent, so every earlier exception leaves it
		// false and the finally block closes the sockets.
		handshakeDone = true;
		
		return new Connection( 
				this, deviceInfo, serverId, authHandler,
				rdSocket, wrSocket, rdSslSocket, wrSslSocket, 
				byteOrder.getValue(), sslStarted.getValue());
		} finally {
			if (!handshakeDone) {
				// The SSL sockets are closed as well as the raw ones, because they are created
				// with autoClose false and closing them leaves the underlying socket open.
				_closeSockets(rdSslSocket, wrSslSocket);
				_closeSockets(rdSocket, wrSocket);
			}
		}
	}
	
	/**
	 * @return major version of the driver
	 */
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}
	
	/**
	 * @return minor version of the driver
	 */
	public int getMinorVersion() {
		return MINOR_VERSION;
	}
}
