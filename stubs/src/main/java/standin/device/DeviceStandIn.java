/*
 * Device stand-in: plays the serial-console / KVM-over-IP device on this machine (the device itself
 * cannot be had here). It listens on a TCP port (loopback), speaks CSC (greeting, CSC_Info, password
 * login against the user table given on the command line, session-key login with the CSC_Test
 * challenge) and hands each logged-in socket to the "side" registered for the protocol id asked for.
 *
 * Start:  java -cp target/RSC.jar standin.device.DeviceStandIn [--port=5000] [--name=value ...] user:password:type ...
 *   user:password:type  a user; type is administrator, operator or observer (the password is what
 *                       lies between the first and the last colon)
 *   --port=N            TCP port (default 5000; 0 = any free port)
 *   --files=DIR         folder the RFP side keeps files in (default: a new temporary folder)
 *   --name, --type, --model, --productName, --productCode, --version, --serialNo
 *                       what CSC_Info tells about the device
 *   other --name=value  settings a side reads with getSetting
 * Tests start it in-process the same way: new DeviceStandIn(args).start() returns the bound port.
 *
 * Shared state other sides reach through the device: the user table, the sessions issued at login
 * (id + RC4 key, accepted by later session-key logins, e.g. SXP referral), the in-memory RDM tree.
 */
package standin.device;

import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.Base64;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceStandIn {

	public static final int DEFAULT_PORT = 5000;

	/** CSC_Fail code sent for an unknown user or a wrong password. */
	public static final int ERROR_BAD_LOGIN = -19930;

	public static final String ADMINISTRATOR = "administrator";
	public static final String OPERATOR = "operator";
	public static final String OBSERVER = "observer";

	public static class User {
		public final String name;
		public volatile String password;
		public final String type;

		public User(String name, String password, String type) {
			this.name = name;
			this.password = password;
			this.type = type;
		}

		public boolean isAdministrator() {
			return ADMINISTRATOR.equals(type);
		}

		public boolean isObserver() {
			return OBSERVER.equals(type);
		}
	}

	/** A session issued at login: id and RC4 key (the key is what the client's Session.getKey holds). */
	public static class Session {
		public final String id;
		public final byte[] key;
		public final User user;
		public volatile boolean closed;

		Session(String id, byte[] key, User user) {
			this.id = id;
			this.key = key;
			this.user = user;
		}

		public String getKeyBase64() {
			return Base64.encodeBytes(key);
		}
	}

	/** What a side gets with the socket: who logged in, with which session, over which protocol. */
	public static class Login {
		public final User user;
		public final Session session;
		public final String protocolId;
		/** ConnectionID of a CSC_Connect (proxy mode), or null. */
		public final String connectionId;

		Login(User user, Session session, String protocolId, String connectionId) {
			this.user = user;
			this.session = session;
			this.protocolId = protocolId;
			this.connectionId = connectionId;
		}
	}

	protected final Properties m_Settings = new Properties();
	protected final Map<String, User> m_Users = new LinkedHashMap<String, User>();
	protected final Map<String, Session> m_Sessions = Collections.synchronizedMap(new LinkedHashMap<String, Session>());
	protected final Map<String, Side> m_Sides = new LinkedHashMap<String, Side>();
	protected final List<Side> m_AllSides = new ArrayList<Side>();
	protected final List<Socket> m_Open = Collections.synchronizedList(new ArrayList<Socket>());
	protected final SecureRandom m_Random = new SecureRandom();
	protected final TreeNode m_Tree;
	protected final RdmEvents m_Events = new RdmEvents();
	protected ServerSocket m_Server;
	protected Thread m_AcceptThread;

	public DeviceStandIn(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("--") && a.indexOf('=') > 2) {
				m_Settings.setProperty(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
			} else if (a.indexOf(':') > 0 && a.lastIndexOf(':') > a.indexOf(':')) {
				String name = a.substring(0, a.indexOf(':'));
				String type = a.substring(a.lastIndexOf(':') + 1).toLowerCase();
				if (!type.equals(ADMINISTRATOR) && !type.equals(OPERATOR) && !type.equals(OBSERVER))
					throw new IllegalArgumentException("user type must be administrator, operator or observer: " + a);
				m_Users.put(name.toLowerCase(), new User(name, a.substring(a.indexOf(':') + 1, a.lastIndexOf(':')), type));
			} else {
				throw new IllegalArgumentException("not understood: " + a
						+ " (use --name=value settings and user:password:type users)");
			}
		}
		m_Tree = RdmTree.build(this);
		registerSides();
	}

	/** One line per side (each on its own line below its comment, so that merges stay clean). */
	protected void registerSides() {
		register(new RdmSide(this));
		register(new RdmEventSide(this));
		register(new RfpSide(this));
		// SXP and SXP_Data:
		SxpSide sxp = new SxpSide(this); register(sxp); register(sxp.m_Data);
		register(new SxpEvents(this));

		// TRSP (IP-Reach):
		register(new TrspSide(this));

		// video:
		register(new VideoSide(this));

		// discovery:
		register(new Discovery(this));

	}

	protected void register(Side side) {
		m_AllSides.add(side);
		if (side.getProtocolId() != null)
			m_Sides.put(side.getProtocolId().toLowerCase(), side);
	}

	// ---------------------------------------------------------------- shared state

	public String getSetting(String name, String defaultValue) {
		return m_Settings.getProperty(name, defaultValue);
	}

	public Side getSide(String protocolId) {
		return protocolId == null ? null : m_Sides.get(protocolId.toLowerCase());
	}

	public List<Side> getSides() {
		return new ArrayList<Side>(m_Sides.values());
	}

	public User getUser(String name) {
		synchronized (m_Users) {
			return name == null ? null : m_Users.get(name.toLowerCase());
		}
	}

	public List<User> getUsers() {
		synchronized (m_Users) {
			return new ArrayList<User>(m_Users.values());
		}
	}

	/** The user if the name and password match, else null. */
	public User checkPassword(String name, String password) {
		User u = getUser(name);
		return u != null && u.password.equals(password) ? u : null;
	}

	/** Issues a new session (id + 16-byte RC4 key) for the user. */
	public Session issueSession(User user) {
		byte[] key = randomBytes(16);
		String id = toHex(randomBytes(8));
		Session s = new Session(id, key, user);
		m_Sessions.put(id.toLowerCase(), s);
		return s;
	}

	/** An open session by id, or null. */
	public Session findSession(String id) {
		Session s = id == null ? null : m_Sessions.get(id.toLowerCase());
		return s != null && !s.closed ? s : null;
	}

	public void closeSession(Session s) {
		s.closed = true;
		m_Sessions.remove(s.id.toLowerCase());
	}

	/**
	 * The in-memory device database (RDM tree, see RdmTree): a document node whose one child is the
	 * root element System. Synchronize on it while reading or changing it.
	 */
	public TreeNode getTree() {
		return m_Tree;
	}

	/** The device's event log and notify subscriptions. */
	public RdmEvents getEvents() {
		return m_Events;
	}

	public byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		m_Random.nextBytes(b);
		return b;
	}

	static String toHex(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			s.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
		return s.toString().toUpperCase();
	}

	/** The folder RFP files are kept in (setting "files"). */
	public File getFilesFolder() throws IOException {
		String dir = getSetting("files", null);
		if (dir == null) {
			dir = Files.createTempDirectory("device-standin-files").toString();
			m_Settings.setProperty("files", dir);
		}
		File f = new File(dir);
		f.mkdirs();
		return f;
	}

	// ---------------------------------------------------------------- running

	/** Starts listening on the port setting (default 5000, 0 = free port); returns the bound port. */
	public synchronized int start() throws IOException {
		int port = Integer.parseInt(getSetting("port", Integer.toString(DEFAULT_PORT)));
		m_Server = new ServerSocket();
		m_Server.setReuseAddress(true);
		m_Server.bind(new InetSocketAddress(InetAddress.getByName(getSetting("bind", "127.0.0.1")), port));
		m_Settings.setProperty("port", Integer.toString(m_Server.getLocalPort()));
		for (Side side : m_AllSides)
			side.start();
		m_AcceptThread = new Thread("DeviceStandIn-accept") {
			public void run() {
				while (!m_Server.isClosed()) {
					try {
						final Socket s = m_Server.accept();
						m_Open.add(s);
						Thread t = new Thread("DeviceStandIn-connection") {
							public void run() {
								try {
									new CscHandler(DeviceStandIn.this, s).run();
								} finally {
									m_Open.remove(s);
									try {
										s.close();
									} catch (IOException e) {
									}
								}
							}
						};
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		m_AcceptThread.setDaemon(true);
		m_AcceptThread.start();
		return m_Server.getLocalPort();
	}

	public int getPort() {
		return m_Server.getLocalPort();
	}

	/** Stops listening, closes all connections and stops the sides. */
	public synchronized void stop() {
		try {
			m_Server.close();
		} catch (IOException e) {
		}
		Socket[] open = m_Open.toArray(new Socket[0]);
		for (int i = 0; i < open.length; i++) {
			try {
				open[i].close();
			} catch (IOException e) {
			}
		}
		for (Side side : m_AllSides)
			side.stop();
	}

	/** Keeps a socket a side opened (e.g. a second channel) to be closed by stop(). */
	public void track(Socket s) {
		m_Open.add(s);
	}

	public static void main(String[] args) throws Exception {
		DeviceStandIn device = new DeviceStandIn(args);
		int port = device.start();
		StringBuffer sides = new StringBuffer();
		for (Side s : device.getSides())
			sides.append(' ').append(s.getProtocolId());
		System.out.println("Device stand-in listening on " + device.getSetting("bind", "127.0.0.1") + ":" + port
				+ ", users " + device.m_Users.keySet() + ", protocols" + sides);
		device.m_AcceptThread.join();
	}
}
