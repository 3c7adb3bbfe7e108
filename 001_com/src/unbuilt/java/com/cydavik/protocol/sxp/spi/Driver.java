/*
 * Opens SXP connections to a device. Each public method gets the CSC driver from the factory,
 * connects, reads the DeviceInfo, checks that the device offers SXP with CSC authentication, and
 * starts an authenticated session. It then builds a Connection in one of two ways. In the first,
 * the init settings read over the session socket must name DEFAULT encryption, and a new CSC
 * connection carries the SXP_Data session. In the second, RC4 or AES streams wrap a second
 * connection's unencrypted socket for the console and the command socket for commands. checkStream
 * reads a status int from each new stream and rejects any nonzero value, and the inner RC4 stream
 * classes adapt the RC4 engine to byte streams, each keeping its own keystream state.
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

/**
 * Implementation of the SXP driver interface.
 */
public class Driver implements com.cydavik.protocol.sxp.Driver {

	private final static Logger log = Logger.getLogger(Driver.class.getName());

	
	/**
	 * Creates a Connection instance to SXP target.
	 * 
	 * @param host
	 * @param port
	 * @param userName
	 * @param password
	 * @param portIndex
	 * @param timeout
	 * @param retries
	 * @param enableHeartbeat
	 * 
	 * @return Instance of the SXP connection
	 * @throws IOException Thrown if there is connection error
	 * @throws ProtocolException Thrown if protocol mismatch
	 */
	public com.cydavik.protocol.sxp.Connection connect(String host, int port, String userName, String password, int portIndex, int timeout, int retries, boolean enableHeartbeat) throws ProtocolException,IOException {
		// A failure to obtain the CSC driver is logged and rethrown unchanged.
		com.cydavik.protocol.csc.Driver sdriver = null;
		try {
			sdriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch(ProtocolException e) {
			log.error("Unable to get driver", e);
			throw e;
		}
		
		com.cydavik.protocol.csc.Connection conn = null;
		// The control connection uses the caller's timeout and retry count.
		conn = sdriver.connect(host, port, timeout, retries);
		DeviceInfo device = conn.getDeviceInfo();

		log.debug(device);

		// A null result or missing CSC authentication support fails in checkProtocol before any
		// session starts.
		ProtocolInfo protocol = conn.getProtocolInfo(SXP_PROTOCOL_ID);
		checkProtocol(protocol, SXP_PROTOCOL_ID, device);

		// This path authenticates with the user name and password through the challenge object.
		Socket socket = conn.startSession(protocol.getId(),
				new SXPAuthChallenge(userName, password));
		// The device flag picks the path: the single-socket path keeps the heartbeat setting, and
		// the other path opens a second connection with zero retries.
		if (device.isKsxG2Device()) {
			return processConnection(device, sdriver, socket, portIndex, host, port, enableHeartbeat, null);
		} else {
			com.cydavik.protocol.csc.Connection dataConn = sdriver.connect(host, port, timeout, 0);
			return processConnection(device, sdriver, dataConn, socket, conn.getNotEncryptedSocket(), portIndex);
		}
	}

	/**
	 * Creates a Connection instance to SXP target.
	 * 
	 * @param host
	 * @param port
	 * @param userName
	 * @param key
	 * @param portIndex
	 * 
	 * @return Instance of the SXP connection
	 * @throws IOException Thrown if there is connection error
	 * @throws ProtocolException Thrown if protocol mismatch
	 */
	public com.cydavik.protocol.sxp.Connection connectReferral(String host, int port, String userName, String key, int portIndex, int timeout, int retries, boolean enableHeartbeat) throws ProtocolException, IOException  {
		// Same flow as connect, but authenticates with a Base64 key given as an RC4 SecretKeySpec
		// instead of a password.
		com.cydavik.protocol.csc.Driver sdriver = null;
		try {
			sdriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch (ProtocolException e) {
			log.error("Unable to get driver", e);
			throw e;
		}
		
		com.cydavik.protocol.csc.Connection conn = null;
		conn = sdriver.connect(host, port, timeout, retries);
		DeviceInfo device = conn.getDeviceInfo();

		log.debug(device);

		ProtocolInfo protocol = conn.getProtocolInfo(SXP_PROTOCOL_ID);
		checkProtocol(protocol, SXP_PROTOCOL_ID, device);

		// Base64.decode runs on the caller's key string, so a malformed key fails here, after the
		// control connection is already open.
		Socket socket = conn.startSession(protocol.getId(),
				userName, new SecretKeySpec(Base64.decode(key), "RC4"));
		//if "slave" device is Dominion KSX II then use original socket (not second one)
		if ("Dominion_KSX2".equals(device.getType()) && ("AE1".equals(device.getProductCode()) || "AE2".equals(device.getProductCode()))) {
			// Only the listed device type with one of the two product codes takes the
			// single-socket path; every other device gets the two-connection path.
			return processConnection(device, sdriver, socket, portIndex, host, port, enableHeartbeat, null);
		} else {
			com.cydavik.protocol.csc.Connection dataConn = sdriver.connect(host, port, timeout, 0);
			return processConnection(device, sdriver, dataConn, socket, conn.getNotEncryptedSocket(), portIndex);
		}
	}

	/**
	 * Like the other connectReferral, but every CSC connect call, including the later data
	 * connection, is given ipRef as an extra argument.
	 */
	public com.cydavik.protocol.sxp.Connection connectReferral(String host, int port, String userName, String key, int portIndex, int timeout, int retries, String hostnameRef, String ipRef, boolean enableHeartbeat) throws ProtocolException, IOException  {
		com.cydavik.protocol.csc.Driver sdriver = null;
		try {
			sdriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch (ProtocolException e) {
			log.error("Unable to get driver", e);
			throw e;
		}
		
		com.cydavik.protocol.csc.Connection conn = null;
		conn = sdriver.connect(host, port, timeout, retries, ipRef);
		DeviceInfo device = conn.getDeviceInfo();

		log.debug(device);

		ProtocolInfo protocol = conn.getProtocolInfo(SXP_PROTOCOL_ID);
		checkProtocol(protocol, SXP_PROTOCOL_ID, device);

		Socket socket = conn.startSession(protocol.getId(), userName, new SecretKeySpec(Base64.decode(key), "RC4"));
		//if "slave" device is Dominion KSX II then use original socket (not second one)
		if ("Dominion_KSX2".equals(device.getType()) && ("AE1".equals(device.getProductCode()) || "AE2".equals(device.getProductCode()))) {
			// ipRef is passed on so the SXP_Data connection made inside uses it too.
			return processConnection(device, sdriver, socket, portIndex, host, port, enableHeartbeat, ipRef);
		} else {
			com.cydavik.protocol.csc.Connection dataConn = sdriver.connect(host, port, timeout, 0, ipRef);
			return processConnection(device, sdriver, dataConn, socket, conn.getNotEncryptedSocket(), portIndex);
		}
	}

	/**
	 * Creates a Connection instance to SXP target using the default
	 * encryption and a separate data session.
	 * 
	 * @param device
	 * @param sdriver
	 * @param socket
	 * @param portIndex
	 * @param enableHeartbeat
	 * 
	 * @return Instance of the SXP connection
	 * @throws IOException
	 * @throws SXPException
	 */
	private com.cydavik.protocol.sxp.Connection processConnection(
			DeviceInfo device, com.cydavik.protocol.csc.Driver sdriver,
			Socket socket, int portIndex, String host, int port, boolean enableHeartbeat, String ip)
			throws SXPException,
			IOException {
		// Builds a Connection whose control and data streams are not wrapped here; it needs init
		// settings with DEFAULT encryption and opens its own data connection.
		InputStream is = null;
		OutputStream os = null;
		InputStream cis = null;
		OutputStream cos = null;
		// The init settings for the port are read over the already authenticated control socket.
		SXPInit sxpInitNotEncrypted = SXPInitHelper.getInitForPort(portIndex, socket, device);
		// The comparison ignores case; any other method is rejected with SX007 before a data
		// connection is opened.
		if(!"DEFAULT".equalsIgnoreCase(sxpInitNotEncrypted.getEncryptionMethod())){
			throw  SXPException.createSXPException("SX007", device);
		}
		com.cydavik.protocol.csc.Connection initialConn = null;
		// A null ip picks the plain connect call; either call uses timeout 0 and retries 0.
		if(ip == null) {
			initialConn = sdriver.connect(host, port, 0, 0);
		} else {
			initialConn = sdriver.connect(host, port, 0, 0, ip);
		}
		// The data connection must offer SXP_Data with CSC authentication as well.
		ProtocolInfo pi = initialConn.getProtocolInfo(SXP_DATA_PROTOCOL_ID);
		checkProtocol(pi, SXP_DATA_PROTOCOL_ID, device);

		// The data session authenticates with the session value and Base64 key from the init
		// settings.
		Socket s = initialConn.startSession(pi.getId(),
				sxpInitNotEncrypted.getSession(), new SecretKeySpec(Base64.decode(sxpInitNotEncrypted.getKey()), "RC4"));
		is = s.getInputStream();
		os = s.getOutputStream();
		cis = socket.getInputStream();
		cos = socket.getOutputStream();
		// Order matters: the control socket's status is read first, the init goes out on the data
		// socket, and only then is the data socket's status read.
		checkStream(cis, "control connection", device);
		SXPInitHelper.writeSXPInit(portIndex, s, device);
		checkStream(is, "data connection", device);

		// The two session-socket arguments are null on this path, and the heartbeat flag is passed
		// through.
		return new Connection(is, os, s, cis, cos, socket, device, null, null, sxpInitNotEncrypted, enableHeartbeat);
	}

	/**
	 * Creates a Connection instance to SXP target with RC4 or AES
	 * encrypted console and command streams.
	 * 
	 * @param device
	 * @param sdriver
	 * @param conn
	 * @param sessionSocket
	 * @param commandSocket
	 * @param portIndex
	 * 
	 * @return Instance of the SXP connection
	 * @throws IOException
	 * @throws SXPException
	 */
	private com.cydavik.protocol.sxp.Connection processConnection(
			DeviceInfo device, com.cydavik.protocol.csc.Driver sdriver,
			com.cydavik.protocol.csc.Connection conn, Socket sessionSocket, Socket commandSocket, int portIndex)
			throws SXPException, IOException {
		InputStream console_is = null;
		OutputStream console_os = null;
		InputStream command_is = null;
		OutputStream command_os = null;
		// Builds a Connection whose console and command streams are encrypted here, with RC4 or
		// AES chosen by the init settings read over sessionSocket.
		SXPInit init = SXPInitHelper.getInitForPort(portIndex, sessionSocket, device);
		ProtocolInfo pi = conn.getProtocolInfo(SXP_DATA_PROTOCOL_ID);
		checkProtocol(pi, SXP_DATA_PROTOCOL_ID, device);
		// The SXP_Data session socket s is passed to Connection as is; the console streams are
		// built on the same conn's unencrypted socket.
		Socket s = conn.startSession(pi.getId(), init.getSession(),
				new SecretKeySpec(Base64.decode(init.getKey()),
						"RC4"));

		Socket socketNotEncrypted = conn.getNotEncryptedSocket();

		// The method name is matched without case; each direction uses its own key source, so
		// console and command reads and writes each keep separate cipher state.
		if ("RC4".equalsIgnoreCase(init.getEncryptionMethod())) {
			console_is = new RC4InputStream(socketNotEncrypted
				.getInputStream(), init.getConsoleDecryptSource());
			console_os = new RC4OutputStream(socketNotEncrypted
				.getOutputStream(), init.getConsoleEncryptSource());
			command_is = new RC4InputStream(commandSocket
				.getInputStream(), init.getCommandDecryptSource());
			command_os = new RC4OutputStream(commandSocket
				.getOutputStream(), init.getCommandEncryptSource());
		} else if ("AES".equalsIgnoreCase(init.getEncryptionMethod())) {
			try {
				// Cipher.getInstance("AES") leaves mode and padding to the provider's default
				// transformation.
				Cipher cipherConsoleEnc = Cipher.getInstance("AES");
				Cipher cipherConsoleDec = Cipher.getInstance("AES");
				cipherConsoleEnc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(init.getConsoleEncryptSource(), "AES"));
				cipherConsoleDec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(init.getConsoleDecryptSource(), "AES"));
				console_is = new CipherInputStream(socketNotEncrypted.getInputStream(), cipherConsoleDec);
				console_os = new CipherOutputStream(socketNotEncrypted.getOutputStream(), cipherConsoleEnc);
				Cipher cipherCommandEnc = Cipher.getInstance("AES");
				Cipher cipherCommandDec = Cipher.getInstance("AES");
				cipherCommandEnc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(init.getCommandEncryptSource(), "AES"));
				cipherCommandDec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(init.getCommandDecryptSource(), "AES"));
				command_is = new CipherInputStream(commandSocket.getInputStream(), cipherCommandDec);
				command_os = new CipherOutputStream(commandSocket.getOutputStream(), cipherCommandEnc);
			} catch(Exception e) {
				// Any failure while creating or initializing the AES ciphers is reported as SX008
				// with the original exception as its cause.
				SXPException se = SXPException.createSXPException("SX008", device); 
				se.initCause(e);
				throw se;
			}
		} else {
			// Encryption methods other than RC4 and AES are rejected.
			throw SXPException.createSXPException("SX007", device);
		}
		
		// The console status is read before the command status; both go through the decrypting
		// streams.
		checkStream(console_is, "data connection", device);
		checkStream(command_is, "control connection", device);

		// Unlike the DEFAULT path, this Connection also receives sessionSocket and the data
		// session socket s.
		return new Connection(console_is, console_os, socketNotEncrypted,
				command_is, command_os, commandSocket, device,
				sessionSocket, s, init);
	}
	

	/**
	 * Decrypts bytes from the wrapped stream with one RC4 engine, so bytes must be read in the
	 * order the sender encrypted them.
	 */
	final class RC4InputStream extends InputStream {
		public RC4 key;
		
		protected InputStream in;

		/**
		 * The whole secretKey array is the RC4 key; an empty array cannot work, because RC4 key
		 * setup takes a remainder by the key length.
		 */
		public RC4InputStream(InputStream in, byte[] secretKey) {
			this.in = in;
			this.key = new RC4(secretKey, secretKey.length);
		}

		/**
		 * @see java.io.InputStream#read()
		 */
		public int read() throws IOException {
			byte[] source = new byte[1];
			byte[] dest = new byte[1];
			int received = 0;
			// Unlike the usual InputStream contract, end of stream throws EOFException here
			// instead of returning -1.
			received = in.read();
			if (received != -1) {
				source[0] = (byte)received;
				key.rc4(source, dest, 1);
				received = dest[0];
				// Maps the signed byte back into 0..255; for example, a decrypted byte of -16
				// becomes 240.
				if (received < 0)
					received += 256;
			} else {
				throw new EOFException();
			}
			return received;
		}
		
		
		/**
		 * Only the bytes actually read are decrypted, so the keystream advances by exactly that
		 * count; if 10 bytes are asked for and 4 arrive, 4 keystream bytes are used.
		 */
		public int read(byte[] buffer, int offset, int length) throws IOException {
			int readInt = 0;
			
			// rc4() works from index 0, so input is read into a fresh array of the requested
			// length.
			byte []source = new byte[length];
			readInt = in.read(source, 0, length);
			// A negative count from the wrapped stream is returned as is, with no keystream used.
			if (readInt < 0)
				return readInt;
		
			if(offset != 0){
				byte []dest = new byte[readInt];
				key.rc4(source, dest, readInt);
				
				System.arraycopy(dest, 0, buffer, offset, readInt);
			} 
			else {
				// With offset 0, the output goes straight into the caller's buffer and no copy is
				// made.
				key.rc4(source, buffer, readInt);	
			}

			return readInt;
		}

		
		/**
		 * @see java.io.InputStream#available()
		 */
		public int available() throws IOException {
			// Counts bytes still encrypted in the wrapped stream; one byte in gives one byte out,
			// so the count also holds for plain bytes.
			return in.available();
		}
		
		/**
		 * @see java.io.InputStream#close()
		 */
		public void close() throws IOException {
			in.close();
		}
	}

	/**
	 * Encrypts every byte written with its own RC4 engine before passing it to the wrapped stream.
	 */
	final class RC4OutputStream extends OutputStream {
		public RC4 key;
		protected OutputStream out;

		public RC4OutputStream(OutputStream out, byte[] secretKey) {
			this.out = out;
			this.key = new RC4(secretKey, secretKey.length);
		}

		public void write(byte[] bytes, int offset, int length) throws IOException {
			// rc4() works from index 0, so take the requested slice first
			byte []source = new byte[length];
			// For example, offset 3 and length 5 copy bytes 3..7 into source[0..4].
			System.arraycopy(bytes, offset, source, 0, length);
			byte []dest = new byte[length];
			key.rc4(source, dest, length);
			// The whole encrypted array is written in one call, so the wrapped stream gets exactly
			// length bytes.
			out.write(dest);
		}
	
		/**
		 * Only the low 8 bits of i are encrypted, using one keystream byte; the rest of the 4-byte
		 * arrays is unused.
		 */
		public void write(int i) throws IOException {
			byte[] dest = new byte[4];
			byte[] source = new byte[4];
			source[0] = (byte) i;
			key.rc4(source, dest, 1);
			// A negative byte widens to a negative int, but OutputStream.write(int) keeps only the
			// low 8 bits, so the byte value is preserved.
			out.write((int)dest[0]);
		}
	}

	/**
	 * @return Major protocol version 
	 */
	public int getMajorVersion() {
		// Reports the fixed protocol version constants declared below.
		return MAJOR_VERSION;
	}

	/**
	 * @return Minor protocol version
	 */
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	protected final static int MAJOR_VERSION = 1;

	protected final static int MINOR_VERSION = 0;

	/**
	 * The IDs are looked up with getProtocolInfo: SXP for the control session and SXP_Data for the
	 * data session.
	 */
	protected final static String SXP_PROTOCOL_ID = "SXP";

	protected final static String SXP_DATA_PROTOCOL_ID = "SXP_Data";

	/**
	 * Rejects a protocol that is missing (SX001) or that lacks CSC authentication support (SX002).
	 */
	private static void checkProtocol(ProtocolInfo pi, String pid,
			DeviceInfo device) throws SXPException {
		log.debug(pid + " info : " + pi);
		if (pi == null)
			throw SXPException.createSXPException("SX001", device);
		if (!pi.isAuthSupported("CSC")) {
			throw SXPException.createSXPException("SX002", device);
		}
	}
	
	private static void checkStream(InputStream is, String sid,
	DeviceInfo device) throws IOException {
		// One int is read as the authentication status; a stream that ends before the int throws
		// instead of returning a status.
		CMsgInputStream dis = new CMsgInputStream(is);
		int response = dis.readInt();
		log.debug(sid + " : auth response: (0-ok, 9-access denied) on control socket: " + response);
		// Only 0 is accepted, and every other value becomes SX006.
		if (response != 0) {
			throw SXPException.createSXPException("SX006", device);
		}
	}
}
