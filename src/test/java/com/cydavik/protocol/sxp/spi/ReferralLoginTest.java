package com.cydavik.protocol.sxp.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.sxp.Connection;
import com.cydavik.protocol.sxp.Driver;
import com.cydavik.protocol.sxp.ResponseListener;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;

/** SXP referral login with the session id and key the applets pass, on the RC4 path (SSL, then RC4 both ways). */
@Timeout(120)
class ReferralLoginTest {
	static DeviceStandIn device;
	static DeviceStandIn.Session session;

	@BeforeAll
	static void start() throws Exception {
		device = new DeviceStandIn(new String[] { "--port=0", "--type=Dominion_SX", "admin:secret:administrator" });
		device.start();
		session = device.issueSession(device.getUser("admin"));
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	static Connection referral(String key, String connectionId) throws Exception {
		Driver d = (Driver) ProtocolDriverFactory.getSxpDriver();
		// Chooses the overload with or without a connection id.
		return connectionId == null ? d.connectReferral("127.0.0.1", device.getPort(), session.id, key, 1, 5000, 5000, false)
				: d.connectReferral("127.0.0.1", device.getPort(), session.id, key, 1, 5000, 5000, connectionId, false);
	}

	@Test
	void rc4ChannelsBothWaysInProxyMode() throws Exception {
		Connection c = referral(session.getKeyBase64(), "cc-connection-7");
		try {
			assertTrue(c.getPortName().startsWith("Serial Port 1"));
			LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
			c.addResponseListener((ResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ResponseListener.class }, (p, m, a) -> {
						events.add(m.getName());
						return m.getName().equals("getEncoding") ? "UTF-8" : null;
					}));
			// Asking for write access is followed by the user list. The loop skips other callbacks
			// and stops at userListRecieved, or when 5 seconds pass with no event.
			c.getCommandProcessor().getWriteAccess();
			String e;
			do
				e = events.poll(5, TimeUnit.SECONDS);
			while (e != null && !e.equals("userListRecieved"));
			assertNotNull(e, "user list over the RC4 command channel");
			c.getConsoleOutput().write("hi\r".getBytes());
			c.getConsoleOutput().flush();
			InputStream in = c.getConsoleInput();
			byte[] echo = new byte[4];
			// Reads until 4 bytes have arrived, and each read must return at least one byte.
			for (int n = 0, r; n < 4; n += r)
				assertTrue((r = in.read(echo, n, 4 - n)) > 0);
			// The "hi\r" sent must come back as "hi\r\n".
			assertEquals("hi\r\n", new String(echo));
		} finally {
			c.close();
		}
	}
}
