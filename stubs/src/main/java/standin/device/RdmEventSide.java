/*
 * Part of the device stand-in (see DeviceStandIn): the device's RDMEvent protocol. A connection
 * logged in with a session id and key receives, as XML packets, the events of the subscriptions
 * made on that session (see RdmEvents) until it closes.
 */
package standin.device;

import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RdmEventSide extends Side {

	public RdmEventSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "RDMEvent";
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		final OutputStream out = socket.getOutputStream();
		RdmEvents.Listener listener = new RdmEvents.Listener() {
			public void deliver(TreeNode event) throws IOException {
				XmlPackets.write(out, event);
			}
		};
		m_Device.getEvents().addListener(login.session.id, listener);
		try {
			InputStream in = socket.getInputStream();
			while (in.read() >= 0)
				;
		} finally {
			m_Device.getEvents().removeListener(login.session.id, listener);
		}
	}
}
