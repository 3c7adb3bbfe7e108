/*
 * Part of the device stand-in (see DeviceStandIn): the device's UDP discovery. On the device's
 * port (UDP, same number as the TCP port) it answers a TRSP QueryId datagram written in the
 * device's byte order with a TrRspId datagram carrying the ServerId of the TRSP side; a query in
 * the other byte order does not parse as a QueryId and is left unanswered, as are other datagrams.
 */
package standin.device;

import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdQueryId;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspId;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Discovery extends Side {

	protected DatagramSocket m_Socket;

	public Discovery(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return null;
	}

	public void serve(DeviceStandIn.Login login, Socket socket) {
	}

	public void start() throws IOException {
		final TrspSide trsp = (TrspSide) m_Device.getSide("IP-Reach");
		m_Socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(m_Device.getSetting("bind", "127.0.0.1")),
				Integer.parseInt(m_Device.getSetting("port", Integer.toString(DeviceStandIn.DEFAULT_PORT)))));
		Thread t = new Thread("DeviceStandIn-discovery") {
			public void run() {
				byte[] buf = new byte[1024];
				while (!m_Socket.isClosed()) {
					try {
						DatagramPacket query = new DatagramPacket(buf, buf.length);
						m_Socket.receive(query);
						if (query.getLength() < PacketHeader.SIZE)
							continue;
						PacketHeader h = trsp.isBigEndian() ? PacketHeader.readBigEndian(buf, 0) : PacketHeader.readLittleEndian(buf, 0);
						if (h.getPacketCommand() != TrCmdQueryId.def.getCommand() || h.getPacketSize() != TrCmdQueryId.def.getStaticSize())
							continue;
						byte[] reply = trsp.packet(TrRspId.def.getCommand(), h.getPacketId(), trsp.serverId());
						m_Socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
					} catch (IOException e) {
						// closed, or a reply that could not be sent
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		if (m_Socket != null)
			m_Socket.close();
	}
}
