/*
 * Part of the device stand-in (see DeviceStandIn): the device's serial console protocol, SXP on the
 * KSX2 path, and its data channel SXP_Data.
 *
 * SXP (command channel): the client selects a port with <SXPSelectPort>; the device answers
 * <SXPInit> (a new session and RC4 key for the data channel, the port's index/ID/name/emulation,
 * the user's login/full name/type, encryption DEFAULT, the banner) or <SXPFailed> with an error
 * code for a port it does not have. SXP_Data (data channel): logged in with that session and key,
 * the client selects the port again; both channels get an OK message and the data channel then
 * carries the raw serial bytes both ways. The "serial target" behind each port echoes what the
 * session holding write access types (CR, LF or CR LF as CR LF, backspace as BS SP BS) and keeps all output as
 * the port's history.
 * Command messages (int length, int opcode + parameters, byte 0): 1511 write access (user list 1503
 * with the 1-based master index to every session of the port, or 1508 when another session holds
 * the write lock), 1509/1510 write lock/unlock, 3001/3002 history get/clear, 1501 chat to every
 * session of the port, 3000 break (ack), 1508 (answer to 1506), 1550/1552/1553 power status/on/off
 * of the port's outlet, 5000 heartbeat (ack), 2002 banner consent (a refusal closes the session).
 * Device events are sent by closeSessions (17), setEmulation (1513) and send1506 (1506).
 * Settings: --ports=N (default 4), --outlets=N outlets per port (default 1), --banner=text,
 * --bannerAudit=1, --history=bytes kept per port (default 65536).
 */
package standin.device;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.util.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SxpSide extends Side {

	/** One serial port of the device and the sessions on it. */
	public class Port {
		final int index;
		final List<PortSession> sessions = new ArrayList<PortSession>();
		final ByteArrayOutputStream history = new ByteArrayOutputStream();
		final boolean[] outlets = new boolean[Integer.parseInt(m_Device.getSetting("outlets", "1"))];
		PortSession master;
		boolean locked;
		int count1508;

		Port(int index) {
			this.index = index;
			java.util.Arrays.fill(outlets, true);
		}

		public String getName() {
			return "Serial Port " + index;
		}

		public synchronized byte[] getHistory() {
			return history.toByteArray();
		}

		/** The CSC connection ids (proxy mode) the sessions on the port came with. */
		public synchronized List<String> getConnectionIds() {
			List<String> ids = new ArrayList<String>();
			for (PortSession s : sessions)
				ids.add(s.login.connectionId);
			return ids;
		}

		public synchronized int get1508Count() {
			return count1508;
		}

		/** The serial target's output: to every data channel of the port, and into the history. */
		synchronized void output(byte[] b, int len) {
			int max = Integer.parseInt(m_Device.getSetting("history", "65536"));
			history.write(b, 0, len);
			if (history.size() > max) {
				byte[] all = history.toByteArray();
				history.reset();
				history.write(all, all.length - max, max);
			}
			for (PortSession s : sessions)
				s.data(b, len);
		}

		/** Sends the user list with the 1-based index of the write access holder to every session. */
		synchronized void sendUsers() {
			for (PortSession to : sessions) {
				Msg m = new Msg(1503).i(sessions.size());
				for (PortSession s : sessions)
					m.s(s.fullName());
				to.send(m.i(master == null ? 0 : sessions.indexOf(master) + 1));
			}
		}

		synchronized void leave(PortSession s) {
			if (sessions.remove(s)) {
				if (master == s) {
					master = null;
					locked = false;
				}
				sendUsers();
			}
		}
	}

	/** One client session on a port: its command channel and, once joined, its data channel. */
	class PortSession {
		final DeviceStandIn.Login login;
		final Port port;
		final OutputStream command;
		OutputStream data;
		final String host;

		PortSession(DeviceStandIn.Login login, Port port, Socket socket) throws IOException {
			this.login = login;
			this.port = port;
			this.command = socket.getOutputStream();
			this.host = socket.getInetAddress().getHostAddress();
		}

		String fullName() {
			return login.user.name;
		}

		void send(Msg m) {
			try {
				m.writeTo(command);
			} catch (IOException e) {
				// the session's own thread sees the end of its channel
			}
		}

		void data(byte[] b, int len) {
			if (data == null)
				return;
			try {
				data.write(b, 0, len);
				data.flush();
			} catch (IOException e) {
			}
		}
	}

	/** A command-channel message: int length, int opcode and parameters, byte 0. */
	static class Msg {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		Msg(int opCode) {
			i(opCode);
		}

		Msg i(int v) {
			try {
				out.writeInt(v);
			} catch (IOException e) {
			}
			return this;
		}

		Msg s(String v) {
			byte[] b = v.getBytes(StandardCharsets.UTF_8);
			try {
				out.writeShort(b.length);
				out.write(b);
			} catch (IOException e) {
			}
			return this;
		}

		void writeTo(OutputStream os) throws IOException {
			synchronized (os) {
				DataOutputStream d = new DataOutputStream(os);
				d.writeInt(bytes.size());
				bytes.writeTo(d);
				d.writeByte(0);
				d.flush();
			}
		}
	}

	private final Map<Integer, Port> m_Ports = new HashMap<Integer, Port>();
	/** Sessions between SXPInit and their data channel, by the data channel's session id. */
	private final Map<String, PortSession> m_Pending = new HashMap<String, PortSession>();
	final Side m_Data;
	/** False while the device does not answer heartbeats (SxpEvents "heartbeat off"). */
	volatile boolean m_HeartbeatAnswered = true;

	public SxpSide(DeviceStandIn device) {
		super(device);
		m_Data = new Side(device) {
			public String getProtocolId() {
				return "SXP_Data";
			}

			public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
				serveData(login, socket);
			}

			public String getEncrypt() {
				return SxpRc4.encrypt(m_Device);
			}

			public String getExtraInfoAttributes() {
				return SxpRc4.infoAttributes(m_Device);
			}
		};
	}

	public String getProtocolId() {
		return "SXP";
	}

	public String getEncrypt() {
		return SxpRc4.encrypt(m_Device);
	}

	public String getExtraInfoAttributes() {
		return SxpRc4.infoAttributes(m_Device);
	}

	/** The port of that index, made on first use; null when the device has no such port. */
	public synchronized Port getPort(int index) {
		if (index < 1 || index > Integer.parseInt(m_Device.getSetting("ports", "4")))
			return null;
		Port p = m_Ports.get(index);
		if (p == null)
			m_Ports.put(index, p = new Port(index));
		return p;
	}

	private static int selectedPort(String xml) throws IOException {
		TreeNode root = XmlPackets.parse(xml);
		TreeNode port = root.findFirst("Port", null);
		try {
			return Integer.parseInt(port.getText("Index", null).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + XmlPackets.escape(text) + "</" + name + ">";
	}

	private static void writeXml(OutputStream out, String xml) throws IOException {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length + 5);
		d.write(data);
		d.writeByte(0);
		d.flush();
	}

	/** The command channel. */
	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		String select = XmlPackets.read(in);
		if (select == null)
			return;
		int index = selectedPort(select);
		Port port = getPort(index);
		if (port == null) {
			writeXml(socket.getOutputStream(), el("SXPFailed", Integer.toString(
					index < 0 ? ProtocolException.PP_ERR_SXP_PORT_NOT_SPECIFIED : ProtocolException.PP_ERR_SXP_PORT_INVALID)));
			return;
		}
		DeviceStandIn.Session dataSession = m_Device.issueSession(login.user);
		String encryption = SxpRc4.init(m_Device, dataSession.id);
		Socket channel = SxpRc4.channel(m_Device, socket, dataSession.id, true);
		PortSession ps = new PortSession(login, port, channel);
		synchronized (m_Pending) {
			m_Pending.put(dataSession.id, ps);
		}
		String banner = m_Device.getSetting("banner", null);
		writeXml(socket.getOutputStream(), "<SXPInit>" + el("Session", dataSession.id) + el("Key", dataSession.getKeyBase64())
				+ "<Port>" + el("Index", Integer.toString(index)) + el("ID", Integer.toString(index))
				+ el("Name", port.getName()) + el("TerminalEmulation", "VT100") + "</Port>"
				+ "<User>" + el("Login", login.user.name) + el("FullName", ps.fullName()) + el("Type", login.user.type) + "</User>"
				+ encryption
				+ (banner == null ? "" : "<Banner>" + el("Audit", m_Device.getSetting("bannerAudit", "0")) + el("Data", banner) + "</Banner>")
				+ "</SXPInit>");
		in = new DataInputStream(channel.getInputStream());
		try {
			while (true) {
				int len = in.readInt();
				byte[] b = new byte[len];
				in.readFully(b);
				in.readByte();
				if (!command(ps, new DataInputStream(new java.io.ByteArrayInputStream(b))))
					break;
			}
		} catch (IOException e) {
			// the client closed the channel
		} finally {
			synchronized (m_Pending) {
				m_Pending.remove(dataSession.id);
			}
			m_Device.closeSession(dataSession);
			port.leave(ps);
		}
	}

	/** Does one command; false ends the session. */
	private boolean command(PortSession ps, DataInputStream in) throws IOException {
		Port port = ps.port;
		int op = in.readInt();
		synchronized (port) {
			switch (op) {
			case 1511:
				if (port.locked && port.master != ps && port.master != null) {
					ps.send(new Msg(1508).s(port.master.host).s(port.master.login.user.name));
				} else if (!ps.login.user.isObserver()) {
					port.master = ps;
					port.locked = false;
					port.sendUsers();
				}
				break;
			case 1509:
				boolean lock = port.master == ps && !port.locked;
				port.locked |= lock;
				ps.send(new Msg(1509).i(lock ? 0 : 1));
				break;
			case 1510:
				if (port.master == ps && port.locked) {
					port.locked = false;
					ps.send(new Msg(1510).i(0));
				}
				break;
			case 3001:
				byte[] h = port.getHistory();
				ps.data(h, h.length);
				break;
			case 3002:
				port.history.reset();
				break;
			case 1501:
				byte[] text = new byte[in.readShort()];
				in.readFully(text);
				for (PortSession s : port.sessions)
					s.send(new Msg(1501).s(ps.fullName()).s(new String(text, StandardCharsets.UTF_8)));
				break;
			case 3000:
				ps.send(new Msg(3000));
				break;
			case 1508:
				port.count1508++;
				break;
			case 1550:
				Msg m = new Msg(1550).i(port.outlets.length);
				for (int i = 0; i < port.outlets.length; i++)
					m.s("Outlet " + port.index + "." + (i + 1)).i(port.outlets[i] ? 1 : 0);
				ps.send(m);
				break;
			case 1552:
			case 1553:
				java.util.Arrays.fill(port.outlets, op == 1552);
				ps.send(new Msg(op).i(port.outlets.length > 0 ? 1 : -3));
				break;
			case 5000:
				if (m_HeartbeatAnswered)
					ps.send(new Msg(5000).i(0));
				break;
			case 2002:
				return in.readInt() != 0;
			}
		}
		return true;
	}

	/** The data channel of a session that got its SXPInit. */
	void serveData(DeviceStandIn.Login login, Socket socket) throws IOException {
		PortSession ps;
		synchronized (m_Pending) {
			ps = login.session == null ? null : m_Pending.remove(login.session.id);
		}
		if (ps == null)
			return;
		socket = SxpRc4.channel(m_Device, socket, login.session.id, false);
		ps.send(new Msg(0).i(0));
		DataInputStream in = new DataInputStream(socket.getInputStream());
		if (!SxpRc4.used(m_Device) && XmlPackets.read(in) == null)
			return;
		OutputStream out = socket.getOutputStream();
		new Msg(0).i(0).writeTo(out);
		synchronized (ps.port) {
			ps.data = out;
			ps.port.sessions.add(ps);
			ps.port.sendUsers();
		}
		byte[] b = new byte[1024];
		int n;
		boolean lastCr = false;
		try {
			while ((n = in.read(b)) >= 0) {
				ByteArrayOutputStream echo = new ByteArrayOutputStream();
				for (int i = 0; i < n; i++) {
					boolean lf = b[i] == '\n' && !lastCr;
					lastCr = b[i] == '\r';
					if (b[i] == '\r' || lf)
						echo.write("\r\n".getBytes(), 0, 2);
					else if (b[i] == '\n')
						continue;
					else if (b[i] == 8 || b[i] == 127)
						echo.write("\b \b".getBytes(), 0, 3);
					else
						echo.write(b[i]);
				}
				synchronized (ps.port) {
					if (ps.port.master == ps)
						ps.port.output(echo.toByteArray(), echo.size());
				}
			}
		} catch (IOException e) {
			// the client closed the channel
		} finally {
			ps.port.leave(ps);
		}
	}

	// ---------------------------------------------------------------- device events

	/** Closes every session on the port with the message (as the device's administrator would). */
	public void closeSessions(int index, String message) {
		Port port = getPort(index);
		synchronized (port) {
			for (PortSession s : port.sessions)
				s.send(new Msg(17).s(message));
		}
	}

	/** Tells the sessions of the port its emulation changed. */
	public void setEmulation(int index, String emulation) {
		Port port = getPort(index);
		synchronized (port) {
			for (PortSession s : port.sessions)
				s.send(new Msg(1513).s(emulation));
		}
	}

	/** Sends 1506 to the sessions of the port; they answer 1508 (counted per port). */
	public void send1506(int index) {
		Port port = getPort(index);
		synchronized (port) {
			for (PortSession s : port.sessions)
				s.send(new Msg(1506));
		}
	}
}
