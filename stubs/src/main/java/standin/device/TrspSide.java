/*
 * Part of the device stand-in (see DeviceStandIn): the device's TRSP protocol (CSC protocol id
 * "IP-Reach", its own login, so CSC hands the socket over unauthenticated).
 *
 * Every TRSP client opens two CSC connections. On each the device sends its raw ServerId and a
 * HandshakeAck (index, random, checksum); the client echoes the first connection's values on both,
 * signed 0x5C3D98A2 on the connection it reads from and 0x47BBF83D on the one it writes to, which
 * pairs them. Then: Ack, IdentifyRemote, the challenge login (MD5 proofs with an all-zero private
 * key, then a RADIUS access request with PAP or CHAP password checked against the user table:
 * accept, reject with try-again, or password expired -> change password), and the commands:
 * ping, logout, change password, reset, database request (answered from the device's RDM tree),
 * serial streams (data echoed back, line settings, break, stop). Commands it does not know go to
 * the handlers added with addCommands (the video side).
 *
 * Settings: trspByteOrder=big|little (default little: most significant byte first), trspPap=true
 * (PAP instead of CHAP), expired=user,... (users whose password must be changed at login),
 * trspTries=N (password tries of one login, default 3).
 */
package standin.device;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.radius.Radius;
import com.cydavik.protocol.trsp.spi.payload.radius.RadiusAttribute;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspStrangeHandshakeAck;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessRequest;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponseFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponsePermissions;
import com.cydavik.protocol.trsp.spi.payload.struct.ChangePassword;
import com.cydavik.protocol.trsp.spi.payload.struct.ClientChallenge;
import com.cydavik.protocol.trsp.spi.payload.struct.ClientResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.ConnectSerialStream;
import com.cydavik.protocol.trsp.spi.payload.struct.DatabaseRequest;
import com.cydavik.protocol.trsp.spi.payload.struct.DatabaseResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.GetSerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.HandshakeAck;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.ReceiveSerial;
import com.cydavik.protocol.trsp.spi.payload.struct.SendSerial;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialConnected;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialDataBits;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParity;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialStopBits;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerChallenge;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerId;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerIdSecurityFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.SetSerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.StopSerialStream;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataOutputStream;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;
import com.cydavik.protocol.util.spi.BufferedDataOutputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataOutputStream;
import com.cydavik.protocol.util.spi.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrspSide extends Side {

	public static final int RD_SIGNATURE = 0x5C3D98A2; // client reads from this connection
	public static final int WR_SIGNATURE = 0x47BBF83D; // client writes to this connection

	static final int[] BAUD_RATES = { 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400 };

	/** Commands of a session the TRSP side does not know (the video side adds itself here). */
	public interface Commands {
		/** True if the command was taken. */
		boolean onCommand(Session session, Packet cmd) throws IOException;

		void onEnd(Session session);
	}

	protected final List<Commands> m_Commands = new ArrayList<Commands>();
	protected final Map<Integer, Session> m_Pending = new HashMap<Integer, Session>();
	protected int m_Index = 0;

	public TrspSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "IP-Reach";
	}

	public String getAuth() {
		return "Native";
	}

	public void addCommands(Commands commands) {
		synchronized (m_Commands) {
			m_Commands.add(commands);
		}
	}

	public boolean isBigEndian() {
		return "big".equalsIgnoreCase(m_Device.getSetting("trspByteOrder", "little"));
	}

	/** The ServerId the device sends on each connection and to QueryId datagrams. */
	public ServerId serverId() {
		ServerId id = new ServerId();
		id.cbSize = ServerId.def.getStaticSize();
		if (Boolean.parseBoolean(m_Device.getSetting("trspPap", "false")))
			id.securityFlags.set(ServerIdSecurityFlags.PAP_LOGIN);
		id.hwVersion = 0x00010000;
		id.swVersion = 0x00020005;
		id.serverName = m_Device.getSetting("name", "DeviceStandIn");
		return id;
	}

	BufferedDataOutputStream output(OutputStream out) {
		return isBigEndian() ? new BigEndianBufferedDataOutputStream(out) : new LittleEndianBufferedDataOutputStream(out);
	}

	/** One packet: header (size, command, id) and payload, in the device's byte order. */
	public byte[] packet(int command, int id, Payload payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (payload != null) {
			BufferedDataOutputStream out = output(bytes);
			payload.getDef().write(payload, out);
			out.flush();
		}
		return packet(command, id, bytes.toByteArray());
	}

	public byte[] packet(int command, int id, byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedDataOutputStream out = output(bytes);
		out.writeShort(PacketHeader.SIZE + body.length);
		out.writeByte(command);
		out.writeByte(id);
		out.write(body);
		out.flush();
		return bytes.toByteArray();
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		BufferedDataInputStream in = isBigEndian() ? new BigEndianBufferedDataInputStream(socket.getInputStream())
				: new LittleEndianBufferedDataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		ServerId id = serverId();
		BufferedDataOutputStream raw = output(out);
		id.getDef().write(id, raw);
		raw.flush();

		HandshakeAck hs = new HandshakeAck();
		hs.signature = HandshakeAck.TR_HANDSHAKE_SIGNATURE;
		hs.clientIp = socket.getInetAddress() instanceof Inet4Address ? (Inet4Address) socket.getInetAddress()
				: (Inet4Address) InetAddress.getByName("127.0.0.1");
		hs.clientPort = socket.getPort();
		hs.timeStamp = (int) (System.currentTimeMillis() / 1000);
		synchronized (m_Pending) {
			hs.index = ++m_Index;
		}
		hs.random = m_Device.m_Random.nextInt();
		hs.connCount = 2;
		hs.makeChecksum();
		out.write(packet(TrRspStrangeHandshakeAck.def.getCommand(), 0, hs));
		out.flush();

		Packet pkt = read(in);
		if (pkt == null || !(pkt.getPayload() instanceof HandshakeAck))
			return;
		HandshakeAck ack = (HandshakeAck) pkt.getPayload();
		if (!ack.isChecksumValid())
			return;
		if (ack.signature == RD_SIGNATURE && ack.index == hs.index && ack.random == hs.random) {
			Session session = new Session(socket, out, hs.random);
			synchronized (m_Pending) {
				m_Pending.put(Integer.valueOf(hs.index), session);
				m_Pending.notifyAll();
			}
			try {
				// the client sends nothing more here; wait until it or the session closes it
				for (;;)
					in.readByte();
			} catch (IOException e) {
				// closed
			} finally {
				synchronized (m_Pending) {
					m_Pending.remove(Integer.valueOf(hs.index));
				}
			}
		} else if (ack.signature == WR_SIGNATURE) {
			Session session;
			long end = System.currentTimeMillis() + 30000;
			synchronized (m_Pending) {
				// the first connection may register after this one's acknowledgement came: wait for it
				while ((session = m_Pending.remove(Integer.valueOf(ack.index))) == null && System.currentTimeMillis() < end) {
					try {
						m_Pending.wait(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (session == null || ack.random != session.random)
				return;
			session.run(in);
		}
	}

	static Packet read(BufferedDataInputStream in) throws IOException {
		PacketHeader header = PacketHeader.read(in);
		PacketDef def = PacketFactory.getClientToServerDef(header.getPacketCommand());
		if (def == null) {
			in.skipBytes(header.getPacketSize() - PacketHeader.SIZE);
			return null;
		}
		return def.read(header, in);
	}

	/** A serial stream of a session: line settings; data sent to it is echoed back. */
	static class Serial {
		final SerialParams params = new SerialParams();

		Serial(int deviceId) {
			params.deviceId = deviceId;
			params.baudRate = 9600;
			params.dataBits.set(SerialDataBits.DATA_8BIT);
			params.stopBits.set(SerialStopBits.STOP_1BIT);
			params.parity.set(SerialParity.NONE);
		}
	}

	/** One client: the paired connections, its login and its streams. */
	public class Session {
		protected final Socket m_RdSocket;
		protected final OutputStream m_Out;
		protected final int random;
		protected DeviceStandIn.User user = null;
		protected boolean expired = false;
		protected int tries = 0;
		protected byte[] r1, r2, r4;
		protected byte[] chap;
		protected int chapId;
		protected final Map<Integer, Serial> serials = new HashMap<Integer, Serial>();
		protected int nextDeviceId = 1;

		Session(Socket rdSocket, OutputStream out, int random) {
			m_RdSocket = rdSocket;
			m_Out = out;
			this.random = random;
		}

		public DeviceStandIn.User getUser() {
			return user;
		}

		public DeviceStandIn getDevice() {
			return m_Device;
		}

		/** Sends one packet to the client. */
		public void send(int command, int id, Payload payload) throws IOException {
			send(packet(command, id, payload));
		}

		void send(byte[] b) throws IOException {
			synchronized (m_Out) {
				m_Out.write(b);
				m_Out.flush();
			}
		}

		public void ack(Packet cmd) throws IOException {
			send(2, cmd.getPacketId(), null);
		}

		public void nack(Packet cmd, int error) throws IOException {
			Nack nack = new Nack();
			nack.error = error;
			send(3, cmd.getPacketId(), nack);
		}

		void run(BufferedDataInputStream in) throws IOException {
			send(2, 1, null); // both connections are here: Ack on the one the client reads
			try {
				for (;;) {
					Packet cmd = read(in);
					if (cmd != null && !onCommand(cmd))
						break;
				}
			} catch (IOException e) {
				// connection ended
			} finally {
				synchronized (m_Commands) {
					for (Commands c : m_Commands)
						c.onEnd(this);
				}
				m_RdSocket.close();
			}
		}

		/** False when the session ends. */
		protected boolean onCommand(Packet cmd) throws IOException {
			int id = cmd.getPacketId();
			Payload p = cmd.getPayload();
			switch (cmd.getPacketCommand()) {
			case 0x2a: // identify remote
				return true;
			case 0x04: { // client challenge
				r1 = ((ClientChallenge) p).r1.clone();
				r2 = ((ClientChallenge) p).r2.clone();
				ServerChallenge sc = new ServerChallenge();
				m_Device.m_Random.nextBytes(sc.r3);
				m_Device.m_Random.nextBytes(sc.r4);
				r4 = sc.r4;
				send(7, id, sc);
				r1 = proof("TeleReach Client", r1, sc.r3);
				return true;
			}
			case 0x05: { // client response
				if (r1 == null || !Arrays.equals(r1, ((ClientResponse) p).md5)) {
					nack(cmd, Nack.PERMISSION_DENIED);
					return false;
				}
				ServerResponse sr = new ServerResponse();
				sr.md5 = proof("TeleReach Server", r2, r4);
				sr.chapId = m_Device.m_Random.nextInt(256);
				m_Device.m_Random.nextBytes(sr.chap);
				chapId = sr.chapId;
				chap = sr.chap;
				send(28, id, sr);
				return true;
			}
			case 0x06: // access request
				return accessRequest(cmd, ((AccessRequest) p).radius);
			case 0x27: { // change password
				ChangePassword chp = (ChangePassword) p;
				if (user == null || !user.password.equals(chp.oldPassword)) {
					nack(cmd, Nack.PERMISSION_DENIED);
					return user != null;
				}
				user.password = chp.newPassword;
				expired = false;
				ack(cmd);
				return true;
			}
			}
			if (user == null || expired) {
				nack(cmd, Nack.PERMISSION_DENIED);
				return true;
			}
			switch (cmd.getPacketCommand()) {
			case 0x03: // ping
				send(5, id, null);
				return true;
			case 0x07: // logout
				return false;
			case 0x24: // reset
				if (!user.isAdministrator()) {
					nack(cmd, Nack.PERMISSION_DENIED);
					return true;
				}
				ack(cmd);
				return false;
			case 0x36: { // database request
				DatabaseResponse rsp = new DatabaseResponse();
				rsp.xml = database(((DatabaseRequest) p).xml);
				send(36, id, rsp);
				return true;
			}
			case 0x38: { // connect serial stream
				String xml = ((ConnectSerialStream) p).xml;
				if (xml == null || xml.indexOf("<Target>") < 0) {
					nack(cmd, Nack.INVALID_PARAM);
					return true;
				}
				SerialConnected sc = new SerialConnected();
				sc.deviceId = nextDeviceId++;
				serials.put(Integer.valueOf(sc.deviceId), new Serial(sc.deviceId));
				send(38, id, sc);
				return true;
			}
			}
			Serial serial = serials.get(Integer.valueOf(p == null ? -1 : deviceId(p)));
			if (serial != null) {
				switch (cmd.getPacketCommand()) {
				case 0x18: { // send serial: the line echoes it
					ReceiveSerial rs = new ReceiveSerial();
					rs.deviceId = serial.params.deviceId;
					rs.data = ((SendSerial) p).data;
					send(20, 0, rs);
					return true;
				}
				case 0x1a: // get serial params
					send(19, id, serial.params);
					return true;
				case 0x19: { // set serial params
					SetSerialParams sp = (SetSerialParams) p;
					if (Arrays.binarySearch(BAUD_RATES, sp.baudRate) < 0) {
						nack(cmd, Nack.INVALID_PARAM);
						return true;
					}
					serial.params.baudRate = sp.baudRate;
					serial.params.dataBits.setValue(sp.dataBits.getValue());
					serial.params.stopBits.setValue(sp.stopBits.getValue());
					serial.params.parity.setValue(sp.parity.getValue());
					ack(cmd);
					return true;
				}
				case 0x3a: // sun break: sent on the line, no answer
					return true;
				case 0x17: // stop serial stream
					serials.remove(Integer.valueOf(serial.params.deviceId));
					ack(cmd);
					return true;
				}
			}
			synchronized (m_Commands) {
				for (Commands c : m_Commands)
					if (c.onCommand(this, cmd))
						return true;
			}
			if (cmd.getDef().usePkgId())
				nack(cmd, Nack.INVALID_COMMAND);
			return true;
		}

		/** Answers a database request as the RDM side's Database service does, from the device's tree. */
		String database(String xml) throws IOException {
			RdmSide rdm = (RdmSide) m_Device.getSide("RDM");
			DeviceStandIn.Login login = new DeviceStandIn.Login(user, null, getProtocolId(), null);
			return XmlPackets.toXml(rdm.handle(rdm.new Conn(login, m_RdSocket), XmlPackets.parse(xml)));
		}

		int deviceId(Payload p) {
			if (p instanceof SendSerial)
				return ((SendSerial) p).deviceId;
			if (p instanceof GetSerialParams)
				return ((GetSerialParams) p).deviceId;
			if (p instanceof SetSerialParams)
				return ((SetSerialParams) p).deviceId;
			if (p instanceof StopSerialStream)
				return ((StopSerialStream) p).deviceId;
			if (p instanceof com.cydavik.protocol.trsp.spi.payload.struct.SunBreak)
				return ((com.cydavik.protocol.trsp.spi.payload.struct.SunBreak) p).deviceId;
			return -1;
		}

		/** MD5(text + a + b + private key); the device has no private key (24 zero bytes). */
		byte[] proof(String text, byte[] a, byte[] b) {
			MD5 md5 = new MD5();
			md5.update(text);
			md5.update(a);
			md5.update(b);
			md5.update(new byte[24]);
			return md5.encode();
		}

		/** The user the RADIUS request names if its PAP or CHAP password is right, else null. */
		DeviceStandIn.User checkRadius(Radius r) {
			String name = null;
			byte[] pap = null, chapPass = null;
			for (int i = 0; i < r.size(); i++) {
				RadiusAttribute a = r.get(i);
				if (a.getType() == 1)
					name = new String(a.getData());
				else if (a.getType() == 2)
					pap = a.getData();
				else if (a.getType() == 3)
					chapPass = a.getData();
			}
			DeviceStandIn.User u = m_Device.getUser(name);
			if (u == null)
				return null;
			if (pap != null) {
				int len = 0;
				while (len < pap.length && pap[len] != 0)
					len++;
				return u.password.equals(new String(pap, 0, len)) ? u : null;
			}
			if (chapPass != null && chap != null && chapPass.length == 17 && (chapPass[0] & 0xFF) == chapId) {
				MD5 md5 = new MD5();
				md5.update(chapId);
				md5.update(u.password);
				md5.update(chap);
				return Arrays.equals(md5.encode(), Arrays.copyOfRange(chapPass, 1, 17)) ? u : null;
			}
			return null;
		}

		boolean accessRequest(Packet cmd, Radius request) throws IOException {
			if (chap == null || request == null) {
				nack(cmd, Nack.PERMISSION_DENIED);
				return false;
			}
			DeviceStandIn.User u = checkRadius(request);
			int maxTries = Integer.parseInt(m_Device.getSetting("trspTries", "3"));
			AccessResponse rsp = new AccessResponse();
			if (u != null) {
				user = u;
				expired = ("," + m_Device.getSetting("expired", "").toLowerCase() + ",").indexOf("," + u.name.toLowerCase() + ",") >= 0;
				if (expired)
					rsp.flags.set(AccessResponseFlags.USER_PASSWORD_EXPIRED);
				permissions(rsp.permissions, u);
			} else if (++tries < maxTries) {
				rsp.flags.set(AccessResponseFlags.ACCESS_TRY_AGAIN);
			}
			send(packet(9, cmd.getPacketId(), accessResponse(rsp, request, u != null ? 2 : 3)));
			return u != null || tries < maxTries;
		}

		void permissions(AccessResponsePermissions p, DeviceStandIn.User u) {
			p.set(AccessResponsePermissions.ENABLED);
			p.set(AccessResponsePermissions.NETACCESS);
			p.set(AccessResponsePermissions.VIDEO);
			p.set(AccessResponsePermissions.SERIAL);
			p.set(AccessResponsePermissions.CONSOLE);
			p.set(AccessResponsePermissions.CONNECTED);
			p.set(AccessResponsePermissions.AUTHENTICATED);
			p.set(AccessResponsePermissions.PASSED_CHALLENGE);
			p.set(u.isObserver() ? AccessResponsePermissions.PUBLICVIEW : AccessResponsePermissions.CONTROL);
			if (u.isAdministrator()) {
				p.set(AccessResponsePermissions.ADMINISTRATOR);
				p.set(AccessResponsePermissions.THE_ADMIN);
			}
		}
	}

	/**
	 * The body of an AccessResponse: flags, permissions and the RADIUS reply (code, identifier,
	 * length, response authenticator MD5(code + identifier + length + request authenticator), no
	 * attributes; the device's shared secret is empty). Written here because the project's Radius
	 * writes requests only.
	 */
	byte[] accessResponse(AccessResponse rsp, Radius request, int code) throws IOException {
		AccessRequest ar = new AccessRequest();
		ar.radius = request;
		ByteArrayOutputStream req = new ByteArrayOutputStream();
		AccessRequest.def.write(ar, new java.io.DataOutputStream(req));
		MD5 md5 = new MD5();
		md5.update(code);
		md5.update(request.getIdentifier());
		md5.update(0);
		md5.update(20);
		md5.update(req.toByteArray(), 12, 16); // after flags, permissions, code, identifier, length
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedDataOutputStream out = output(bytes);
		out.writeInt(rsp.flags.getValue());
		out.writeInt(rsp.permissions.getValue());
		out.writeByte(code);
		out.writeByte(request.getIdentifier());
		out.writeByte(0);
		out.writeByte(20);
		out.write(md5.encode());
		out.flush();
		return bytes.toByteArray();
	}
}
