/*
 * Part of the device stand-in (see DeviceStandIn): the device's RDMEvent protocol.
 */
package standin.device;

import java.io.IOException;
import java.net.Socket;

public class RdmEventSide extends Side {

	public RdmEventSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "RDMEvent";
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		while (socket.getInputStream().read() >= 0)
			;
	}
}
