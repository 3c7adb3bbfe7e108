/*
 * Connects to a device through Driver with a callback-based login handler, prints the device
 * information, then reads single characters from standard input and turns each into a password
 * change, a server reset, a database query or a statistics printout. The nested AuthChallenge
 * answers the callbacks made during the connect call and is the only state shared between login
 * and the rest of the run. The connection is closed after a normal quit, and again on the error
 * path if it is still open.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.rdm.Session;

import java.security.Key;

public class TestConnection {

	/**
	 * Host and port come from the system properties device.host and device.port;
	 * Integer.getInteger falls back to the default when the property is missing or not a valid
	 * integer.
	 */
	protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
	protected static int DEVICE_PORT    = Integer.getInteger("device.port", 5000).intValue();
	protected static String USER        = "admin";
	protected static String PASS        = "cydavik";
	
	/**
	 * Each constructor fills only one source of credentials and leaves the others null, so a
	 * handler built from a Session returns null from authGetUserName and authGetPrivateKey.
	 */
	protected class AuthChallenge implements AuthChallengeHandler {
	
		protected String m_User = null;
		protected String m_Pass = null;
		protected Session m_Sess = null;
		protected Key m_PKey = null;
		/**
		 * Cleared by the first matching password request, so the wrong answer is given once per
		 * handler instance.
		 */
		protected boolean m_SendBadPass = true;
		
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
		
		public void authStart(String authType) {
			System.out.println("AuthStart( '" + authType + "' )");
		}

		public void authFail(int failCode) {
			System.out.println("AuthFail( " + failCode + " )");
		}

		public void authDone() {
			System.out.println("AuthDone()");
		}

		public void authStatus(int statusCode) {
			System.out.println("AuthStatus( " +  statusCode + " )");
		}

		public Key authGetPrivateKey() {
			return m_PKey;
		}

		public String authGetRadiusAnswer(String radiusQuestion) {
			return null;
		}

		/**
		 * The key is returned only when the requested id matches the stored session's id ignoring
		 * case; a null id, a different id or a handler not built from a Session gives null.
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

		// The first password request deliberately answers with a wrong password
		public String authGetUserPassword(String userName) {
			// When m_User is null, as with the Session and Key constructors,
			// equalsIgnoreCase(null) is false and null is returned.
			if (userName != null && userName.equalsIgnoreCase(m_User)) {
				if (m_SendBadPass) {
					m_SendBadPass = false;
					return "badpassword";
				}
				return m_Pass;
			}
			return null;
		}
		
		public String authGetUserNewPassword(String userName) {
			if (userName != null && userName.equalsIgnoreCase(m_User)) {
				return m_Pass;
			}
			return null;
		}
	}

	public void printHelp() {
		System.out.println("Type: 'x' or 'q' to exit! 'r' - reset server! 'c' - Change password to 'cydavik1'; 'b' - Back change password to 'cydavik'; 'd' - databaseRequest");
	}
	
	public TestConnection() {
		AuthChallenge authHandler = new AuthChallenge(USER, PASS);
		Connection connection = null;
		try {
			Driver driver = new Driver();
			// The two trailing arguments are both 120000 (120 * 1000); the cast to Connection
			// gives access to its password, reset and database methods.
			connection = (Connection)driver.connect(DEVICE_HOST, DEVICE_PORT, authHandler, 120 * 1000, 120 * 1000);
			DeviceInfo devInfo = connection.getDeviceInfo();
			System.out.println("========= Device Info ========");
			System.out.println("Name      : " + devInfo.getName());
			System.out.println("Type      : " + devInfo.getType());
			System.out.println("Model     : " + devInfo.getModel());
			System.out.println("Version   : " + devInfo.getVersion());
			System.out.println("ClusterID : " + devInfo.getClusterId());
			System.out.println("==============================");
			printHelp();
			boolean quit = false;
			while(!quit) {
				// Each byte is handled on its own, so the line ending typed after a command also
				// falls to default and prints the statistics and help again.
				int cmd = System.in.read();
				switch(cmd) {
					case 'X':
					case 'x':
					case 'Q':
					case 'q':
						quit = true;
						break;
					case 'C':
					case 'c':
						// Cases 'c' and 'b' switch between the same two passwords. 'c' expects the
						// current password to be "cydavik", and 'b' expects it to be "cydavik1".
						if (connection.changePassword("cydavik", "cydavik1")) {
							System.out.println("Password is changed!");
						} else
						System.out.println("Unable to change password!");
						break;
					case 'B':
					case 'b':
						if (connection.changePassword("cydavik1", "cydavik")) {
							System.out.println("Password is changed!");
						} else
						System.out.println("Unable to change password!");
						break;
					case 'R':
					case 'r':
						// The loop ends only when resetServer reports success; on false further
						// commands are still accepted.
						if (connection.resetServer()) {
							quit = true;
						}
						break;
					case 'd':
						String str = connection.databaseRequest("<Database><Get><Select>/System</Select><Nodes>*</Nodes><SubNodes>*</SubNodes></Get></Database>");
						System.out.println(str);
						break;
					default:
						System.out.println("Stat: " + connection.getStats().toString());
						printHelp();
						break;
				}
			}
			connection.close();
		} catch(Exception e) {
			e.printStackTrace(System.err);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch(Exception dummye) {}
		}
	}

	public static void main(String[] args) {
		new TestConnection();
	}
}
