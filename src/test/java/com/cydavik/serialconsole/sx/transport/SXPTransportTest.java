/*
 * Connects SXPTransport to a DeviceStandIn that shows an audited banner and has two users. The
 * credentials go in as application properties of an ExtendedResourceProfile. After connect, the
 * transport has filled profile properties such as USER_INFO, PORT_NAME, PORT_EMULATION, BANNER and
 * COMMAND_PROCESSOR, which the tests read after disconnecting. Failures reach the caller as
 * ProfileException whose cause is the protocol exception carrying the device's error code.
 */
package com.cydavik.serialconsole.sx.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.protocol.sxp.UserInfo;
import com.cydavik.protocol.sxp.spi.Banner;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.URI;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;
import standin.device.SxpSide;

/** The SXP transport's login rules (password, session key, proxy mode) and its error mapping. */
@Timeout(120)
class SXPTransportTest {
	static DeviceStandIn device;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		device = new DeviceStandIn(new String[] { "--port=0", "--banner=Authorized use only", "--bannerAudit=1",
				"admin:secret:administrator", "eve:pw:observer" });
		port = device.start();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	static ExtendedResourceProfile profile(int target, String... props) throws ProfileException {
		// The URI has host and port separated by a space, then the target number as the path.
		ExtendedResourceProfile p = new ExtendedResourceProfile(new URI("sxp://127.0.0.1 " + port + "/" + target));
		// props must hold name, value pairs in turn.
		for (int i = 0; i < props.length; i += 2)
			p.setApplicationProperty(props[i], props[i + 1]);
		return p;
	}

	static ExtendedResourceProfile connect(ExtendedResourceProfile p) throws Exception {
		SXPTransport t = (SXPTransport) new SXPSchemeHandler().createProfileTransport(p);
		t.connect(p);
		assertTrue(t.isConnected());
		t.disconnect();
		return p;
	}

	@Test
	void passwordLoginFillsTheProfile() throws Exception {
		ExtendedResourceProfile p = connect(profile(2, "SXusername", "eve", "SXpassword", "pw"));
		assertEquals("observer", ((UserInfo) p.getProperty("USER_INFO")).getPrivileges());
		assertEquals("Serial Port 2 (2)", p.getProperty("PORT_NAME"));
		assertEquals("VT100", p.getProperty("PORT_EMULATION"));
		Banner banner = (Banner) p.getProperty("BANNER");
		assertTrue(banner.isEnabled() && banner.isAuditing() && banner.getContent().equals("Authorized use only"));
		assertNotNull(p.getProperty("COMMAND_PROCESSOR"));
	}

	@Test
	void sessionKeyAndProxyLogin() throws Exception {
		// A session issued for admin lets the transport log in with the session id and base64 key
		// instead of a password.
		DeviceStandIn.Session s = device.issueSession(device.getUser("admin"));
		connect(profile(1, "SXsessionID", s.id, "SXsessionKey", s.getKeyBase64()));
		SxpSide.Port serial = ((SxpSide) device.getSide("SXP")).getPort(3);
		SXPTransport t = new SXPTransport();
		// In proxy mode the ConnectionId property reaches the device, where port 3 records it. The
		// loop polls up to 50 times, 100 ms apart, since the record may appear after connect
		// returns.
		t.connect(profile(3, "SXsessionID", s.id, "SXsessionKey", s.getKeyBase64(), "SXproxymode", "true", "ConnectionId", "c-17"));
		for (int i = 0; i < 50 && serial.getConnectionIds().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(Arrays.asList("c-17"), serial.getConnectionIds());
		t.disconnect();
	}

	@Test
	void errorsReachTheUiAsProfileExceptionWithTheCause() throws Exception {
		// A wrong password surfaces as CscBadLoginException with the device's bad-login code;
		// target 9 is refused with PP_ERR_SXP_PORT_INVALID.
		ProfileException e = assertThrows(ProfileException.class, () -> connect(profile(1, "SXusername", "admin", "SXpassword", "no")));
		assertEquals(DeviceStandIn.ERROR_BAD_LOGIN, ((CscBadLoginException) e.getCause()).getProtocolErrorCode());
		e = assertThrows(ProfileException.class, () -> connect(profile(9, "SXusername", "admin", "SXpassword", "secret")));
		assertEquals(ProtocolException.PP_ERR_SXP_PORT_INVALID, ((ProtocolException) e.getCause()).getProtocolErrorCode());
	}
}
