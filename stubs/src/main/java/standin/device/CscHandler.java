/*
 * Part of the device stand-in (see DeviceStandIn): the device's CSC part for one TCP connection.
 * Sends the <CSC/> greeting, answers CSC_Ack with CSC_Info (Device, then one Protocol per side),
 * takes CSC_Start_Session by ProtocolID and logs in by password (CSC_Auth -> CSC_Pass / CSC_Fail
 * with a code) or by session id and key (CSC_Test1/2/3 RC4 challenge), then hands the raw socket
 * to the side of that protocol. Nothing is read ahead, so the side gets the stream untouched.
 */
package standin.device;

import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.Base64;
import com.cydavik.protocol.util.spi.RC4;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class CscHandler {

	protected final DeviceStandIn m_Device;
	protected Socket m_Socket;

	protected String m_ConnectionId = null;
	protected Side m_Side = null;
	protected DeviceStandIn.Session m_Challenged = null;
	protected byte[] m_ChallengeKey = null;
	protected byte[] m_Challenge = null;

	public CscHandler(DeviceStandIn device, Socket socket) {
		m_Device = device;
		m_Socket = socket;
	}

	static byte[] rc4(byte[] key, byte[] data) {
		byte[] out = new byte[data.length];
		new RC4(key, key.length).rc4(data, out, data.length);
		return out;
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + XmlPackets.escape(value == null ? "" : value) + "\"";
	}

	protected String info() {
		StringBuffer b = new StringBuffer("<CSC_Info><Device");
		b.append(attr("Type", m_Device.getSetting("type", "Dominion_KSX2")));
		b.append(attr("Model", m_Device.getSetting("model", "StandIn")));
		b.append(attr("Version", m_Device.getSetting("version", "1.0")));
		b.append(attr("ProductName", m_Device.getSetting("productName", "")));
		b.append(attr("ProductCode", m_Device.getSetting("productCode", "AE1")));
		b.append(attr("SerialNo", m_Device.getSetting("serialNo", "SN0001")));
		b.append("><Name>").append(XmlPackets.escape(m_Device.getSetting("name", "DeviceStandIn")));
		b.append("</Name><ClusterID>").append(XmlPackets.escape(m_Device.getSetting("clusterId", "0")));
		b.append("</ClusterID></Device>");
		for (Side side : m_Device.getSides()) {
			b.append("<Protocol").append(attr("id", side.getProtocolId()));
			b.append(attr("Version", side.getVersion())).append(attr("OldestVersion", side.getVersion()));
			b.append(attr("Auth", side.getAuth())).append(attr("Encrypt", side.getEncrypt()));
			b.append(attr("Compression", side.getCompression())).append(side.getExtraInfoAttributes()).append("/>");
		}
		return b.append("</CSC_Info>").toString();
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(m_Socket.getInputStream());
			OutputStream out = m_Socket.getOutputStream();
			XmlPackets.write(out, "<CSC/>");
			String xml;
			while ((xml = XmlPackets.read(in)) != null) {
				TreeNode cmd = XmlPackets.parse(xml);
				String name = cmd.getName();
				if ("CSC_Connect".equalsIgnoreCase(name)) {
					m_ConnectionId = cmd.getAttribute("ConnectionID");
				} else if ("CSC_Ack".equalsIgnoreCase(name)) {
					XmlPackets.write(out, info());
				} else if ("CSC_Start_Session".equalsIgnoreCase(name)) {
					m_Side = m_Device.getSide(cmd.getAttribute("ProtocolID"));
					if (m_Side == null)
						return;
					if (Tls.offered(m_Side)) {
						m_Socket = Tls.accept(m_Socket);
						in = new DataInputStream(m_Socket.getInputStream());
						out = m_Socket.getOutputStream();
					}
					String sessionId = cmd.getAttribute("SessionID");
					String auth = m_Side.getAuth().trim().split("\\s+")[0];
					if (sessionId != null) {
						m_Challenged = m_Device.findSession(sessionId);
						m_ChallengeKey = m_Challenged != null ? m_Challenged.key : m_Device.randomBytes(16);
						m_Challenge = m_Device.randomBytes(16);
						XmlPackets.write(out, "<CSC_Test1" + attr("ClearText", Base64.encodeBytes(m_Challenge)) + "/>");
					} else if ("Native".equalsIgnoreCase(auth) || "None".equalsIgnoreCase(auth)) {
						handOver(new DeviceStandIn.Login(null, null, m_Side.getProtocolId(), m_ConnectionId));
						return;
					}
				} else if ("CSC_Auth".equalsIgnoreCase(name)) {
					DeviceStandIn.User user = m_Device.checkPassword(cmd.getAttribute("UserName"), cmd.getAttribute("Password"));
					if (user != null && m_Side != null) {
						XmlPackets.write(out, "<CSC_Pass/>");
						handOver(new DeviceStandIn.Login(user, m_Device.issueSession(user), m_Side.getProtocolId(), m_ConnectionId));
						return;
					}
					XmlPackets.write(out, "<CSC_Fail>" + DeviceStandIn.ERROR_BAD_LOGIN + "</CSC_Fail>");
				} else if ("CSC_Test2".equalsIgnoreCase(name)) {
					String enc = cmd.getAttribute("Encrypted");
					String clear = cmd.getAttribute("ClearText");
					if (m_Challenge != null && m_Challenged != null && enc != null && clear != null
							&& Arrays.equals(Base64.decode(enc), rc4(m_ChallengeKey, m_Challenge))) {
						XmlPackets.write(out, "<CSC_Test3" + attr("Encrypted", Base64.encodeBytes(rc4(m_ChallengeKey, Base64.decode(clear)))) + "/>");
						handOver(new DeviceStandIn.Login(m_Challenged.user, m_Challenged, m_Side.getProtocolId(), m_ConnectionId));
						return;
					}
					m_Challenge = null;
					XmlPackets.write(out, "<CSC_Fail/>");
				}
			}
		} catch (IOException e) {
			// connection ended
		}
	}

	protected void handOver(DeviceStandIn.Login login) throws IOException {
		try {
			m_Side.serve(login, m_Socket);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
