/*
 * Opens RFP connections to a device on top of a CSC connection. Each connect variant gets the CSC
 * driver from ProtocolDriverFactory and connects. It then reads the device info and the RFP
 * protocol info, starts a session for the RFP protocol id, and wraps the returned socket in a
 * Connection bound to this driver. The variants differ only in how the session is authenticated:
 * with a caller-supplied handler, with an AuthChallenge built from a user name and password, or
 * with an existing Session's id and key.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.csc.ProtocolInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.rdm.Session;
import com.cydavik.protocol.rfp.RfpException;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;
import java.net.Socket;
import java.security.Key;

public class Driver implements com.cydavik.protocol.rfp.Driver {
	private static final Logger log = Logger.getLogger(Driver.class.getName());

	protected static final int MAJOR_VERSION = 1;
	protected static final int MINOR_VERSION = 0;

	/**
	 * Id looked up in the CSC connection's protocol list; a device that does not list it is
	 * rejected with R0005 before any session is started.
	 */
	protected static final String RFP_PROTOCOL_ID = "RFP";

	/**
	 * one or more implementations of the service: <LI>
	 * com.cydavik.protocol.rfp.spi.FileService
	 */
	protected static final String SERVICE_CLASSES[] = { "com.cydavik.protocol.rfp.spi.FileService" };

	/**
	 * Each constructor fills one credential set (user and password, session, or private key) and
	 * leaves the others null, so queries for the unset kinds return null.
	 */
	protected class AuthChallenge implements AuthChallengeHandler {

		protected String m_User = null;

		protected String m_Pass = null;

		protected Session m_Sess = null;

		protected Key m_PKey = null;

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

		/**
		 * The lifecycle callbacks (start, status, done, fail) keep no state and do nothing.
		 */
		public void authDone() {
			return;
		}

		public void authFail(int failCode) {
			return;
		}

		public void authStatus(int statusCode) {
			return;
		}

		public Key authGetPrivateKey() {
			return m_PKey;
		}

		public String authGetRadiusAnswer(String radiusQuestion) {
			return null;
		}

		/**
		 * Returns the key only when a session was supplied and its id matches case-insensitively,
		 * e.g. "AB12" matches a session id "ab12"; any other id, or null, gets null.
		 */
		public Key authGetSessionKey(String sessionId) {
			if (m_Sess != null && sessionId != null && sessionId.equalsIgnoreCase(m_Sess.getId())) {
				return m_Sess.getKey();
			}

			return null;
		}

		public String authGetUserName() {
			return m_User;
		}

		/**
		 * User names compare case-insensitively; a null or different name yields null rather than
		 * the password.
		 */
		public String authGetUserPassword(String userName) {
			if (userName != null && userName.equalsIgnoreCase(m_User)) {
				return m_Pass;
			}

			return null;
		}

		/**
		 * Answers a new-password request with the same stored password, under the same name check.
		 */
		public String authGetUserNewPassword(String userName) {
			if (userName != null && userName.equalsIgnoreCase(m_User)) {
				return m_Pass;
			}

			return null;
		}

		public void authStart(String authType) {
			return;
		}

	}

	/**
	 * Passes the caller's handler straight through, without the auth-type check that the
	 * user/password variant makes.
	 */
	public com.cydavik.protocol.rfp.Connection connect(String host, int port, AuthChallengeHandler authHandler,
			int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, RfpException, CscException,
			IOException {
		com.cydavik.protocol.csc.Driver cscDriver = null;

		try {
			// A factory failure is debug-logged and rethrown unchanged, so callers see the
			// original ProtocolException.
			cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch (ProtocolException pe) {
			log.debug("Connect", pe);
			throw pe;
		}

		com.cydavik.protocol.csc.Connection cscConnection = null;
		cscConnection = cscDriver.connect(host, port, socketConnectionTimeout, socketReadTimeout);
		DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
		ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RFP_PROTOCOL_ID);

		if (protocolInfo == null) {
			throw RdmException.createRDMException("R0005", deviceInfo);
		}

		Socket socket = cscConnection.startSession(protocolInfo.getId(), authHandler);

		return new Connection(this, socket, deviceInfo);

	}

	public com.cydavik.protocol.rfp.Connection connect(String host, int port, String user, String pass,
			int socketConnectionTimeout, int socketReadTimeout) throws ProtocolException, RfpException, CscException,
			IOException {
		com.cydavik.protocol.csc.Driver cscDriver = null;

		try {
			cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch (ProtocolException pe) {
			log.debug("Connect", pe);
			throw pe;
		}

		com.cydavik.protocol.csc.Connection cscConnection = null;
		cscConnection = cscDriver.connect(host, port, socketConnectionTimeout, socketReadTimeout);
		DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
		ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RFP_PROTOCOL_ID);

		if (protocolInfo == null) {
			throw RdmException.createRDMException("R0005", deviceInfo);
		}

		// The device must offer at least one of the CSC, Native or None auth types for RFP;
		// otherwise R0006 is thrown and no session is started.
		if (!protocolInfo.isAuthSupported("CSC") && !protocolInfo.isAuthSupported("Native")
				&& !protocolInfo.isAuthSupported("None")) {
			throw RdmException.createRDMException("R0006", deviceInfo);
		}

		Socket socket = cscConnection.startSession(protocolInfo.getId(), new AuthChallenge(user, pass));

		return new Connection(this, socket, deviceInfo);

	}

	/**
	 * Reconnects to the address and port recorded in the session and resumes it by id and key, so
	 * no credentials are needed. A null session fails with R0007 and a closed one with R0008,
	 * before any network work.
	 */
	public com.cydavik.protocol.rfp.Connection connect(Session session, int socketConnectionTimeout,
			int socketReadTimeout) throws ProtocolException, RfpException, CscException, IOException {
		if (session == null) {
			throw RdmException.createRDMException("R0007", null);
		}

		if (session.isClosed()) {
			throw RdmException.createRDMException("R0008", null);
		}

		com.cydavik.protocol.csc.Driver cscDriver = null;

		try {
			cscDriver = (com.cydavik.protocol.csc.Driver) ProtocolDriverFactory.getCscDriver();
		} catch (ProtocolException pe) {
			log.debug("Connect", pe);
			throw pe;
		}

		com.cydavik.protocol.csc.Connection cscConnection = null;
		cscConnection = cscDriver.connect(session.getInetAddress(), session.getPort(), socketConnectionTimeout,
				socketReadTimeout);
		DeviceInfo deviceInfo = cscConnection.getDeviceInfo();
		ProtocolInfo protocolInfo = cscConnection.getProtocolInfo(RFP_PROTOCOL_ID);

		if (protocolInfo == null) {
			throw RdmException.createRDMException("R0005", deviceInfo);
		}

		Socket socket = cscConnection.startSession(protocolInfo.getId(), session.getId(), session.getKey());

		return new Connection(this, socket, deviceInfo);

	}

	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return MINOR_VERSION;
	}

}
