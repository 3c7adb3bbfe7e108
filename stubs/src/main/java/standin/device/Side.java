/*
 * Part of the device stand-in (see DeviceStandIn): one protocol the device offers behind CSC.
 *
 * A side names its CSC protocol id and what CSC_Info announces for it. After a CSC login for that
 * protocol id the core hands it the raw socket (serve runs on the connection's own thread; when
 * it returns the core closes the socket). A side that takes no CSC sessions (e.g. UDP discovery)
 * returns null from getProtocolId and does its work in start/stop.
 * A side is registered with one line in DeviceStandIn.registerSides().
 */
package standin.device;

import java.io.IOException;
import java.net.Socket;

public abstract class Side {

	protected final DeviceStandIn m_Device;

	protected Side(DeviceStandIn device) {
		m_Device = device;
	}

	/** CSC protocol id as the client asks for it, e.g. "RDM"; null for no CSC protocol. */
	public abstract String getProtocolId();

	/** Auth methods for CSC_Info, first one preferred: "CSC" = user/password login (default). */
	public String getAuth() {
		return "CSC";
	}

	/** Encryptions for CSC_Info, first one preferred ("SSL" makes the client start SSL). */
	public String getEncrypt() {
		return "None";
	}

	public String getCompression() {
		return "None";
	}

	public String getVersion() {
		return "1.0";
	}

	/** Extra attributes for the CSC_Info Protocol element, e.g. " RequireTLS=\"1.0\"", or "". */
	public String getExtraInfoAttributes() {
		return "";
	}

	/** Called when the device starts. */
	public void start() throws IOException {
	}

	/** Called when the device stops. */
	public void stop() {
	}

	/** Serves one logged-in session on the socket the CSC part handed over. */
	public abstract void serve(DeviceStandIn.Login login, Socket socket) throws IOException;
}
