/*
 * Opens SXP connections to a device on top of CSC connections. Each public connect method gets the
 * CSC driver from the factory, opens a first connection, reads the device info and checks that the
 * "SXP" protocol exists and supports CSC authentication. It then starts an authenticated command
 * session, either with a user name and password or with a session id and a Base64 key. One of two
 * processConnection overloads then requests the port's SXPInit, opens the "SXP_Data" console
 * session with the init's session and key, and reads one status int from each channel. G2 devices
 * use the sockets as they are. Other devices have the console and command streams wrapped in RC4
 * or AES ciphers keyed from the init.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.csc.ProtocolInfo;
import com.cydavik.protocol.sxp.SXPException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.Base64;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class Driver implements com.cydavik.protocol.sxp.Driver 
{
	/**
	 * Shared by the static checks and the instance methods. SXPAuthChallenge also logs under this
	 * class name.
	 */
	private static final Logger log		= Logger.getLogger(Driver.class.getName());
	/**
	 * getMajorVersion and getMinorVersion return these values unchanged.
	 */
	protected static final int MAJOR_VERSION	= 1;
	protected static final int MINOR_VERSION	= 0;
	/**
	 * The command session is started under SXP_PROTOCOL_ID and the console session under
	 * SXP_DATA_PROTOCOL_ID. checkProtocol requires that both advertise CSC authentication.
	 */
	protected static final String SXP_PROTOCOL_ID	= "SXP";
	protected static final String SXP_DATA_PROTOCOL_ID	= "SXP_Data";

	public Driver() 
	{
	}

	/**
	 * Authenticates with a user name and password. portIndex selects which port's SXPInit is
	 * requested. readTimeout applies only to the first CSC connection. checkHeartbeat reaches the
	 * Connection only on the G2 path.
	 */
	public com.cydavik.protocol.sxp.Connection connect( String host, int port,
			String user, String pass,
			int portIndex, int socketTimeout, int readTimeout, boolean checkHeartbeat)
		throws ProtocolException, IOException
	{
		com.cydavik.protocol.csc.Driver cscDriver = null;
		try {
			// A factory failure is logged and rethrown unchanged, so callers see the original
			// ProtocolException.
			cscDriver = (com.cydavik.protocol.csc.Driver )ProtocolDriverFactory.getCscDriver();
		} catch( ProtocolException pe ) {
			log.error( "Unable to get driver", pe );
			throw pe;
		}
			
		com.cydavik.protocol.csc.Connection cscConnection = null;
		cscConnection = cscDriver.connect( host, port, socketTimeout, readTimeout );
		DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
		log.debug( deviceInfo );
		
		ProtocolInfo protocolInfo = cscConnection.getProtocolInfo( SXP_PROTOCOL_ID );
		// Runs before any session is started, so a device without SXP or without CSC auth fails
		// with SX001 or SX002 and no login is attempted.
		checkProtocol( protocolInfo, SXP_PROTOCOL_ID, deviceInfo );
		
		// The challenge handler supplies the password only when the device asks for the same user
		// name, compared without case.
		Socket commandSocket = 
				cscConnection.startSession( protocolInfo.getId(),
						new SXPAuthChallenge(user, pass) );

		// On G2 devices the authenticated session socket is itself the command channel, and the
		// console connection is opened later inside processConnection.
		if (deviceInfo.isKsxG2Device()) {
			return processConnection( deviceInfo, cscDriver, commandSocket, portIndex, host, port, checkHeartbeat, null );
		}
	
		else {
			// The second CSC connection, with read timeout 0, becomes the legacy console
			// connection. The authenticated socket is passed as sslSocket, and only the init is
			// read from it. The first connection's not-encrypted socket becomes the command
			// channel that gets wrapped in a cipher.
			return processConnection( deviceInfo, cscDriver,
					cscDriver.connect( host, port, socketTimeout, 0 ),
					commandSocket,  cscConnection.getNotEncryptedSocket(), portIndex );
		}

	}

	/**
	 * Joins an existing session instead of logging in. The key must be valid Base64, and its
	 * decoded bytes are used as an RC4 key spec for the CSC session.
	 */
	public com.cydavik.protocol.sxp.Connection connectReferral( String host, int port,
			String session, String key,
			int portIndex, int socketTimeout, int readTimeout, boolean checkHeartbeat)
		throws ProtocolException, IOException
	{
		com.cydavik.protocol.csc.Driver cscDriver = null;
		try {
			cscDriver = (com.cydavik.protocol.csc.Driver )ProtocolDriverFactory.getCscDriver();
		} catch( ProtocolException pe ) {
			log.error( "Unable to get driver", pe );
			throw pe;
		}

		com.cydavik.protocol.csc.Connection cscConnection = null;
		cscConnection = cscDriver.connect( host, port, socketTimeout, readTimeout );
		DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
		log.debug( deviceInfo );
		
		ProtocolInfo protocolInfo = cscConnection.getProtocolInfo( SXP_PROTOCOL_ID );
		checkProtocol( protocolInfo, SXP_PROTOCOL_ID, deviceInfo );
	
		Socket commandSocket =
				cscConnection.startSession( protocolInfo.getId(),
						session, new SecretKeySpec( Base64.decode( key ), "RC4" ) );

		if (deviceInfo.isKsxG2Device()) {
			return processConnection(deviceInfo, cscDriver, commandSocket,
					portIndex, host, port, checkHeartbeat, null);
		}
	
		else {
			return processConnection(deviceInfo, cscDriver, 
					cscDriver.connect( host, port, socketTimeout, 0 ),
					commandSocket, cscConnection.getNotEncryptedSocket(), portIndex );
		}
	}

	/**
	 * Same as the referral method above, but connectionId is passed to every CSC connect call.
	 * That includes the console connection opened in the G2 processConnection.
	 */
	public com.cydavik.protocol.sxp.Connection connectReferral(
			String host, int port,
			String session, String key,
			int portIndex, int socketTimeout, int readTimeout,
			String connectionId, boolean checkHeartbeat)
		throws ProtocolException, IOException
	{
		com.cydavik.protocol.csc.Driver cscDriver = null;
		try {
			cscDriver = (com.cydavik.protocol.csc.Driver )ProtocolDriverFactory.getCscDriver();
		} catch( ProtocolException pe ) {
			log.error( "Unable to get driver", pe );
			throw pe;
		}

		com.cydavik.protocol.csc.Connection cscConnection = null;
		cscConnection = cscDriver.connect( host, port, socketTimeout, readTimeout, connectionId );
		DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
		log.debug( deviceInfo );
		
		ProtocolInfo protocolInfo = cscConnection.getProtocolInfo( SXP_PROTOCOL_ID );
		checkProtocol( protocolInfo, SXP_PROTOCOL_ID, deviceInfo );
	
		Socket commandSocket =
				cscConnection.startSession( protocolInfo.getId(),
						session, new SecretKeySpec( Base64.decode( key ), "RC4" ) );

		if (deviceInfo.isKsxG2Device()) {
			return processConnection(deviceInfo, cscDriver, commandSocket,
					portIndex, host, port, checkHeartbeat, connectionId);
		}
	
		else {
			return processConnection(deviceInfo, cscDriver, 
					cscDriver.connect( host, port, socketTimeout, 0, connectionId ),
					commandSocket, cscConnection.getNotEncryptedSocket(), portIndex );
		}
	}



	/**
	 * G2 path. It requires the init's encryption method to be "DEFAULT" (case ignored), and any
	 * other value raises SX007. All four streams are then used without an extra cipher layer.
	 */
	private com.cydavik.protocol.sxp.Connection 
	processConnection(DeviceInfo deviceInfo, com.cydavik.protocol.csc.Driver cscDriver, 
			Socket commandSocket, 
			int portIndex, String host, int port, 
			boolean checkHeartbeat, String connectionId)
		throws SXPException, IOException 
	{
		// The init request and its reply travel over the command socket, so it must already be
		// authenticated.
		SXPInit init = SXPInitHelper.getInitForPort( portIndex, commandSocket, deviceInfo );
		
		if( !"DEFAULT".equalsIgnoreCase(init.getEncryptionMethod()) ) 
			throw SXPException.createSXPException("SX007", deviceInfo);

		com.cydavik.protocol.csc.Connection consoleConnection = null;
		// A null connectionId selects the four-argument connect. Both calls use timeouts of 0.
		if (connectionId == null) {
			consoleConnection = cscDriver.connect( host, port, 0, 0 );
		} else {
			consoleConnection = cscDriver.connect( host, port, 0, 0, connectionId );
		}

		ProtocolInfo protocolInfo = consoleConnection.getProtocolInfo( SXP_DATA_PROTOCOL_ID );
		checkProtocol( protocolInfo, SXP_DATA_PROTOCOL_ID, deviceInfo );
		// The console session authenticates with the session id and Base64 key taken from the
		// init, not with the caller's credentials.
		Socket consoleSocket = consoleConnection.startSession( protocolInfo.getId(),
					init.getSession(), new SecretKeySpec( Base64.decode( init.getKey() ), "RC4" ) );

		InputStream consoleSecureInput = null;
		OutputStream consoleSecureOutput = null;
		InputStream commandSecureInput = null;
		OutputStream commandSecureOutput = null;
		consoleSecureInput = consoleSocket.getInputStream();
		consoleSecureOutput = consoleSocket.getOutputStream();
		commandSecureInput = commandSocket.getInputStream();
		commandSecureOutput = commandSocket.getOutputStream();
		
		// The command channel's status int is read before the init is written to the console
		// socket. The console's status is read only after that write, and reordering these steps
		// changes which reply each read consumes.
		checkStream( commandSecureInput, "control connection", deviceInfo ); 
		
		SXPInitHelper.writeSXPInit( portIndex, consoleSocket, deviceInfo );
		
		checkStream( consoleSecureInput, "data connection", deviceInfo );

		// Null is passed for the SSL socket and the encrypted console socket because this path
		// opens neither.
		return new Connection( consoleSecureInput, consoleSecureOutput,
				consoleSocket,			
				commandSecureInput,
				commandSecureOutput, 
				commandSocket,
				deviceInfo, null, null, init, checkHeartbeat );
	}
	
	/**
	 * Non-G2 path. The init is read over sslSocket, and the console session started there supplies
	 * the key material for the RC4 or AES stream wrappers.
	 */
	private com.cydavik.protocol.sxp.Connection 
		processConnection( DeviceInfo deviceInfo, com.cydavik.protocol.csc.Driver cscDriver, 
			com.cydavik.protocol.csc.Connection legacyConnection, 
			Socket sslSocket, 
			Socket commandSocket, 
			int portIndex )
		throws SXPException, IOException 
	{
		SXPInit init = SXPInitHelper.getInitForPort( portIndex, sslSocket, deviceInfo );
		
		ProtocolInfo protocolInfo = legacyConnection.getProtocolInfo( SXP_DATA_PROTOCOL_ID );
		checkProtocol( protocolInfo, SXP_DATA_PROTOCOL_ID, deviceInfo );

		System.out.println( "legacyConnection : " + legacyConnection );
		// The started session socket is kept only so the Connection can hold it. Console bytes go
		// through the connection's not-encrypted socket, assigned just below.
		Socket consoleSocket = legacyConnection.startSession( protocolInfo.getId(),
					init.getSession(), new SecretKeySpec( Base64.decode( init.getKey() ), "RC4" ) );
		System.out.println( "consoleSocket : " + consoleSocket );

		Socket encryptedConsoleSocket = consoleSocket;
		consoleSocket = legacyConnection.getNotEncryptedSocket();

		InputStream consoleSecureInput = null;
		OutputStream consoleSecureOutput = null;
		InputStream commandSecureInput = null;
		OutputStream commandSecureOutput = null;
		// Four independent RC4 states are created, one per direction on each channel, each from
		// its own key bytes in the init. Each state must see every byte of its direction in order.
		if( "RC4".equalsIgnoreCase(init.getEncryptionMethod()) ) {
			consoleSecureInput = new RC4InputStream( consoleSocket.getInputStream(), init.getConsoleDecryptSource() );
			consoleSecureOutput = new RC4OutputStream( consoleSocket.getOutputStream(), init.getConsoleEncryptSource() );
			commandSecureInput = new RC4InputStream( commandSocket.getInputStream(), init.getCommandDecryptSource() );
			commandSecureOutput = new RC4OutputStream( commandSocket.getOutputStream(), init.getCommandEncryptSource() );
		} else if( "AES".equalsIgnoreCase(init.getEncryptionMethod()) ) {
			Cipher		ecipher	= null;
			Cipher		dcipher = null;
			try {
				ecipher = Cipher.getInstance("AES");
				dcipher= Cipher.getInstance("AES");
				ecipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec(init.getConsoleEncryptSource(), "AES") );
				dcipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec(init.getConsoleDecryptSource(), "AES") );
				consoleSecureInput = new CipherInputStream( consoleSocket.getInputStream(), dcipher );
				consoleSecureOutput = new CipherOutputStream( consoleSocket.getOutputStream(), ecipher );

				// New Cipher instances are created for the command channel because each Cipher
				// holds state and is bound to the stream it was given.
				ecipher = Cipher.getInstance("AES");
				dcipher= Cipher.getInstance("AES");
				ecipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec(init.getCommandEncryptSource(), "AES") );
				dcipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec(init.getCommandDecryptSource(), "AES") );
				commandSecureInput = new CipherInputStream( commandSocket.getInputStream(), dcipher );
				commandSecureOutput = new CipherOutputStream( commandSocket.getOutputStream(), ecipher );
			} catch( Exception e ) {
				SXPException ee = SXPException.createSXPException("SX008", deviceInfo);
				ee.initCause( e );
				throw ee;			
			}
		} else {
			// Any method name other than RC4 or AES, compared without case, is rejected with SX007
			// before any stream is read.
			throw SXPException.createSXPException("SX007", deviceInfo);
		}
		
		// The console status is read before the command status. Either nonzero value aborts with
		// SX006.
		checkStream( consoleSecureInput, "data connection", deviceInfo );
		checkStream( commandSecureInput, "control connection", deviceInfo );

		return new Connection( consoleSecureInput, consoleSecureOutput,
				consoleSocket,
				commandSecureInput,
				commandSecureOutput, 
				commandSocket,
				deviceInfo, sslSocket, encryptedConsoleSocket, init );
	}
	
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return MINOR_VERSION;
	}
	
	
	/**
	 * A null protocol info gives SX001, and a protocol without "CSC" authentication gives SX002.
	 */
	private static void checkProtocol( ProtocolInfo pinfo, String text, DeviceInfo devInfo ) 
		throws SXPException 
	{
		log.debug( text+" info : " + pinfo );
		if( pinfo == null )
			throw SXPException.createSXPException( "SX001", devInfo );
		if( !pinfo.isAuthSupported("CSC") ) {
			throw SXPException.createSXPException( "SX002", devInfo );
		}
	}
	
	/**
	 * Reads one int through a CMsgInputStream wrapped around the given stream. 0 passes, and any
	 * other value, such as the 9 named in the log line, throws SX006.
	 */
	private static void checkStream( InputStream ios, String text, DeviceInfo deviceInfo ) 
		throws IOException 
	{
		CMsgInputStream inMsg = new CMsgInputStream( ios );
		int resp = inMsg.readInt();
		log.debug( text + " : auth response: (0-ok, 9-access denied) on control socket: " + resp );
		if( resp != 0 )
			throw SXPException.createSXPException( "SX006", deviceInfo );
	}
	
	/**
	 * Encrypts everything written, using one running RC4 state. The bytes must therefore go
	 * through this single instance in order to match the peer's state. flush and close are
	 * inherited from OutputStream.
	 */
	final class RC4OutputStream extends OutputStream 
	{
		public RC4 key;
		protected OutputStream out;
	
		public RC4OutputStream( OutputStream output, byte[] keyBytes ) 
		{
			super();
			out = output;
			key = new RC4( keyBytes, keyBytes.length );
		}
	
		/**
		 * Copies the slice first so the caller's array is not changed. For example, write(buf, 2,
		 * 3) encrypts buf[2..4] into a new 3-byte array, advances the state by 3 and writes those
		 * 3 bytes.
		 */
		public void write(byte[] b, int off, int len) throws IOException 
		{
			byte b_in[] = new byte[len];
			System.arraycopy(b, off, b_in, 0, len);
			byte b_out[] = new byte[len];
			key.rc4( b_in, b_out, len );
			out.write(b_out);
		}
	
		/**
		 * Keeps only the low 8 bits of b and advances the state by exactly one byte.
		 */
		public void write(int b) throws IOException 
		{
			byte b_tmp[] = new byte[4];
			byte b_out[] = new byte[4];
			b_tmp[0]=(byte)b;
			
			key.rc4(b_tmp, b_out, 1);
			
			out.write(b_out[0]);
		}
	}

	final class RC4InputStream extends InputStream 
	{
		public RC4 key;
		protected InputStream in;
	
		public RC4InputStream( InputStream input, byte[] keyBytes ) 
		{
			super();
	
			in = input;
			key = new RC4( keyBytes, keyBytes.length );
		}

		/**
		 * Returns the decrypted byte as 0 to 255. A decrypted 0xF0 reads as -16 and becomes 240
		 * after adding 256. End of stream throws EOFException rather than returning -1.
		 */
		public int read() throws IOException 
		{
			int i;
			byte b[] = new byte[1];
			byte b_out[] = new byte[1];
			
			i = in.read();
			if( i == -1 ) throw new EOFException();
			
			b[0] = (byte) i;
			key.rc4(b, b_out, 1);
			
			i = (int) b_out[0];
			if (i < 0) i+=256;
			return i;
		}

		/**
		 * Only the n bytes actually read are decrypted, so the state stays in step with the peer.
		 * For example, with len 8 and a read of 5, the state advances 5. An offset of 0 decrypts
		 * straight into b, and other offsets go through a temporary array.
		 */
		public int read(byte[] b, int off, int len) throws IOException 
		{
			byte b_in[] = new byte[len];
			int n=in.read(b_in, 0, len);
			if( n < 0 ) return -1;
			if(off!=0) {
				byte b_out[] = new byte[n];
				key.rc4(b_in, b_out, n);
				System.arraycopy(b_out, 0, b, off, n);
			} else {
				key.rc4(b_in, b, n);
			}
			return n;
		}

		public int available() throws IOException 
		{
		    return in.available();
		}

		public void close() throws IOException 
		{
		    in.close();
		}
	}
}
