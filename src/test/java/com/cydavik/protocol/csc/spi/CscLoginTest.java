package com.cydavik.protocol.csc.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.protocol.csc.Connection;
import com.cydavik.protocol.csc.DeviceInfo;

import java.net.Socket;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;

/** CSC connect, device info and protocols, password login, session-key login. */
@Timeout(120)
class CscLoginTest {
	static DeviceStandIn device;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// With "--port=0", start() returns the actual port, which every connection then uses.
		device = new DeviceStandIn(new String[] { "--port=0", "--name=lab", "admin:secret:administrator" });
		port = device.start();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	static AuthChallengeHandler login(final String user, final String pass) {
		// Answers only the user name and password prompts; every other callback returns null or
		// does nothing.
		return new AuthChallengeHandler() {
			public void authStart(String u) {}
			public void authStatus(int s) {}
			public void authFail(int r) {}
			public void authDone() {}
			public String authGetUserName() { return user; }
			public String authGetUserPassword(String u) { return pass; }
			public String authGetUserNewPassword(String u) { return null; }
			public Key authGetSessionKey(String id) { return null; }
			public Key authGetPrivateKey() { return null; }
			public String authGetRadiusAnswer(String p) { return null; }
		};
	}

	Connection connect() throws Exception {
		return new Driver().connect("127.0.0.1", port, 5000, 5000);
	}

	@Test
	void infoAndPasswordLogin() throws Exception {
		Connection c = connect();
		DeviceInfo info = c.getDeviceInfo();
		assertEquals("lab", info.getName());
		// The protocol lookup is expected to accept both "rdm" and "RDM".
		assertNotNull(c.getProtocolInfo("rdm"));
		assertTrue(c.getProtocolInfo("RDM").isAuthSupported("CSC"));
		Socket s = c.startSession("RDM", login("admin", "secret"));
		// A successful login must return a connected socket and leave the CSC connection reported
		// as closed.
		assertTrue(s.isConnected() && c.isClosed());
		s.close();
	}

	@Test
	void badPasswordGivesDeviceCode() throws Exception {
		CscBadLoginException e = assertThrows(CscBadLoginException.class,
				() -> connect().startSession("RDM", login("admin", "wrong")));
		assertEquals(DeviceStandIn.ERROR_BAD_LOGIN, e.getProtocolErrorCode());
	}

	@Test
	void sessionKeyChallenge() throws Exception {
		DeviceStandIn.Session session = device.issueSession(device.getUser("admin"));
		Socket s = connect().startSession("RDM", session.id, new SecretKeySpec(session.key, "RC4"));
		s.close();
		byte[] wrong = session.key.clone();
		// Flipping the lowest bit of the first byte gives a key one bit away from the issued one,
		// and the device must reject it.
		wrong[0] ^= 1;
		assertThrows(CscBadLoginException.class,
				() -> connect().startSession("RDM", session.id, new SecretKeySpec(wrong, "RC4")));
	}
}
