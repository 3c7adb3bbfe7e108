/*
 * Part of the device stand-in (see DeviceStandIn): the device's RFP protocol.
 */
package standin.device;

import java.io.IOException;
import java.net.Socket;

public class RfpSide extends Side {

	public RfpSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "RFP";
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		while (socket.getInputStream().read() >= 0)
			;
	}
}
