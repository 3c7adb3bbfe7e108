/*
 * Runs TRSP client calls against one DeviceStandIn that is started once for the whole class, with
 * three users, one of whom (eve) has an expired password. Each network test connects through the
 * driver from ProtocolDriverFactory with an Auth handler that supplies the user name and scripted
 * password answers. It then checks login retry, ping statistics, serial echo and parameters, a
 * database query, password change and server reset. Tests that change op's password put it back in
 * a finally block. The last two tests check the handshake checksum and RADIUS attribute encoding
 * without any connection.
 */
package com.cydavik.protocol.trsp.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.protocol.trsp.Connection;
import com.cydavik.protocol.trsp.SerialComm;
import com.cydavik.protocol.trsp.spi.payload.radius.Radius;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponsePermissions;
import com.cydavik.protocol.trsp.spi.payload.struct.HandshakeAck;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialDataBits;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParity;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialStopBits;
import com.cydavik.protocol.util.spi.MD5;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Inet4Address;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;

/** TRSP login (two connections, challenge, RADIUS, ping), serial, database, password, reset. */
@Timeout(30)
class TrspTest {
	static DeviceStandIn device;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// --port=0 lets the device pick a free port, which start() returns. The user arguments are
		// name:password:role triples, and --expired=eve is what makes eve's login ask for a new
		// password in expiredPasswordIsChangedAtLogin.
		device = new DeviceStandIn(new String[] { "--port=0", "--name=lab", "--expired=eve",
				"admin:cydavik:administrator", "op:pw:operator", "eve:old:operator" });
		port = device.start();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	/** Answers with the given passwords in turn (the last one repeats); records authFail codes. */
	static class Auth implements AuthChallengeHandler {
		final String user, newPass;
		final String[] passwords;
		/**
		 * Counts password requests; the Math.min in authGetUserPassword clamps the index, so with
		 * {"wrong", "cydavik"} the first request gets "wrong" and every later one gets "cydavik".
		 */
		int asked = 0;
		/**
		 * Collects every code passed to authFail in order, so a test can check the exact sequence
		 * of refusals.
		 */
		final List<Integer> fails = new ArrayList<Integer>();

		Auth(String user, String newPass, String... passwords) {
			this.user = user;
			this.newPass = newPass;
			this.passwords = passwords;
		}

		public void authStart(String t) {}
		public void authStatus(int s) {}
		public void authFail(int code) { fails.add(code); }
		public void authDone() {}
		public String authGetUserName() { return user; }
		public String authGetUserPassword(String u) { return passwords[Math.min(asked++, passwords.length - 1)]; }
		public String authGetUserNewPassword(String u) { return newPass; }
		public Key authGetSessionKey(String id) { return null; }
		public Key authGetPrivateKey() { return null; }
		public String authGetRadiusAnswer(String q) { return null; }
	}

	static Connection connect(DeviceStandIn d, Auth auth) throws Exception {
		// Casts to the concrete Driver to reach this connect overload, passing the given device's
		// own port so a second device such as the one in bigEndianDeviceWithPapLogin works, plus
		// two 5000 ms limits.
		return ((com.cydavik.protocol.trsp.Driver) ProtocolDriverFactory.getTrspDriver()).connect("127.0.0.1", d.getPort(), auth, 5000, 5000);
	}

	@Test
	void loginRetriesAfterWrongPasswordAndPings() throws Exception {
		Connection c = connect(device, new Auth("admin", null, "wrong", "cydavik"));
		try {
			assertEquals("lab", c.getDeviceInfo().getName());
			assertTrue(c.getPermissions().isSet(AccessResponsePermissions.ADMINISTRATOR));
			// The ping average stays negative until a pong arrives, so the loop polls every 50 ms
			// for up to 5 s rather than depending on when the first ping is sent.
			long end = System.currentTimeMillis() + 5000;
			while (c.getStats().getPingAvg() < 0 && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(c.getStats().getPingAvg() >= 0, "pong received");
		} finally {
			c.close();
		}
	}

	@Test
	void refusedLogin() throws Exception {
		Auth auth = new Auth("op", null, "wrong");
		assertThrows(CscBadLoginException.class, () -> connect(device, auth));
		// Exactly one authFail, code 6, is reported before the exception, even though the handler
		// would keep answering "wrong".
		assertEquals(Arrays.asList(6), auth.fails);
	}

	@Test
	void expiredPasswordIsChangedAtLogin() throws Exception {
		// Login with "old" leads the driver to ask authGetUserNewPassword, and the device stores
		// "new". The password is not restored, so any later eve login against this device would
		// need "new".
		connect(device, new Auth("eve", "new", "old")).close();
		assertEquals("new", device.getUser("eve").password);
	}

	@Test
	void serialEchoParamsBreakStop() throws Exception {
		Connection c = connect(device, new Auth("op", null, "pw"));
		try {
			SerialComm serial = c.connectSerial("Ser_0", "Ser_0");
			serial.getOutputStream().write("hello".getBytes());
			serial.getOutputStream().flush();
			InputStream in = serial.getInputStream();
			byte[] got = new byte[5];
			// read may return fewer bytes than asked, so the loop keeps filling the remaining
			// slots until all five have arrived; it fails at once on end of stream or a
			// zero-length read.
			for (int n = 0, r; n < 5; n += r)
				assertTrue((r = in.read(got, n, 5 - n)) > 0);
			assertEquals("hello", new String(got));
			serial.setSerialParams(38400, SerialDataBits.DATA_7BIT, SerialStopBits.STOP_2BIT, SerialParity.EVEN);
			assertEquals(38400, serial.getSerialParams().baudRate);
			assertTrue(serial.getSerialParams().parity.isSet(SerialParity.EVEN));
			assertThrows(com.cydavik.protocol.trsp.TrspException.class,
					() -> serial.setSerialParams(123, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.NONE));
			serial.sendSunBreak();
			serial.close();
		} finally {
			c.close();
		}
	}

	@Test
	void databaseRequestFromDeviceTree() throws Exception {
		Connection c = connect(device, new Auth("op", null, "pw"));
		try {
			String rsp = c.databaseRequest("<Database><Get><Select>/System</Select><Nodes>*</Nodes><SubNodes>*</SubNodes></Get></Database>");
			assertTrue(rsp.contains("eve"), rsp);
		} finally {
			c.close();
		}
	}

	@Test
	void changePassword() throws Exception {
		// Sets op's password to "pw" before connecting so this test does not depend on earlier
		// ones; the finally block restores it for the other tests that log in as op.
		device.getUser("op").password = "pw";
		Connection c = connect(device, new Auth("op", null, "pw"));
		try {
			// A wrong current password returns false and leaves the connection usable, as the next
			// call on the same connection shows.
			assertFalse(c.changePassword("nope", "x"));
			assertTrue(c.changePassword("pw", "pw2"));
			assertEquals("pw2", device.getUser("op").password);
		} finally {
			c.close();
			device.getUser("op").password = "pw";
		}
	}

	@Test
	void resetServerNeedsAdministrator() throws Exception {
		Connection op = connect(device, new Auth("op", null, "pw"));
		// The operator's reset returns false. The administrator's reset returns true and the
		// connection ends up closed.
		assertFalse(op.resetServer());
		op.close();
		Connection admin = connect(device, new Auth("admin", null, "cydavik"));
		assertTrue(admin.resetServer());
		assertTrue(admin.isClosed());
	}

	@Test
	void bigEndianDeviceWithPapLogin() throws Exception {
		// A second device on its own port, with big-endian TRSP and PAP enabled, so the shared
		// device's settings are untouched.
		DeviceStandIn big = new DeviceStandIn(new String[] { "--port=0", "--trspByteOrder=big", "--trspPap=true", "op:pw:operator" });
		big.start();
		try {
			Connection c = connect(big, new Auth("op", null, "pw"));
			assertTrue(c.getServerId().securityFlags.getValue() != 0);
			c.close();
		} finally {
			big.stop();
		}
	}

	@Test
	void handshakeChecksum() throws Exception {
		HandshakeAck h = new HandshakeAck();
		h.clientIp = (Inet4Address) InetAddress.getByName("10.1.2.3");
		h.clientPort = 5000;
		h.signature = HandshakeAck.TR_HANDSHAKE_SIGNATURE;
		h.index = 7;
		h.random = -1;
		h.makeChecksum();
		assertEquals((int) (0x8B434EC7L + 0x0A010203L + 5000 + 7 + 0xFFFFFFFFL), h.checksum);
		assertTrue(h.isChecksumValid());
		h.connCount = 1;
		assertFalse(h.isChecksumValid());
	}

	@Test
	void radiusPapAndChapAttributes() {
		Radius r = new Radius(null, Radius.CODE_Access_Request);
		// The PAP attribute (type 2) holds the password zero-padded to 16 bytes: six text bytes,
		// and a zero in the last slot.
		r.addUserPassword("secret");
		byte[] pap = r.get(0).getData();
		assertEquals(2, r.get(0).getType());
		assertEquals(16, pap.length);
		assertEquals("secret", new String(pap, 0, 6));
		assertEquals(0, pap[15]);
		byte[] chap = new byte[16];
		Arrays.fill(chap, (byte) 9);
		// The CHAP attribute (type 3) is the identifier byte 42 followed by MD5 over the
		// identifier, the secret and the challenge in that order. The test recomputes that MD5 to
		// compare bytes 1 to 16.
		r.addChapPassword("secret", 42, chap);
		byte[] c = r.get(1).getData();
		assertEquals(3, r.get(1).getType());
		MD5 md5 = new MD5();
		md5.update(42);
		md5.update("secret");
		md5.update(chap);
		assertEquals(42, c[0]);
		assertArrayEquals(md5.encode(), Arrays.copyOfRange(c, 1, 17));
	}
}
