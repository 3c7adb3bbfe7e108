/*
 * Part of the device stand-in (see DeviceStandIn): the device's RDM protocol.
 */
package standin.device;

import java.io.IOException;
import java.net.Socket;

public class RdmSide extends Side {

	public RdmSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "RDM";
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		while (socket.getInputStream().read() >= 0)
			;
	}
}
