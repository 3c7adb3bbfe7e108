/*
 * Part of the device stand-in (see DeviceStandIn): SSL on request. A side whose preferred
 * encryption (first of getEncrypt) is "SSL" gets its CSC login over SSL: right after
 * CSC_Start_Session the CSC part turns the connection into the server end of an SSL socket (the
 * client starts SSL at that point). The key is the self-signed one in standin.p12 (the client
 * trusts any). The plain socket below stays reachable, for sides whose clients drop to it after
 * the login (the SXP RC4 path). The TLS version the client asks for (TLSv1) is disabled by JDK 17:
 * runs re-enable it with -Djava.security.properties=stubs/tls.security.
 */
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Tls {

	private static final char[] PASS = "standin".toCharArray();
	private static final Map<Socket, Socket> plain = new WeakHashMap<Socket, Socket>();
	private static SSLContext context;

	/** Whether the side asks for SSL. */
	public static boolean offered(Side side) {
		return side.getEncrypt().trim().toUpperCase().startsWith("SSL");
	}

	/** The server end of SSL over the socket, after the handshake. */
	public static synchronized Socket accept(Socket socket) throws IOException {
		try {
			if (context == null) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				InputStream in = Tls.class.getResourceAsStream("standin.p12");
				ks.load(in, PASS);
				in.close();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, PASS);
				context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), null, null);
			}
		} catch (Exception e) {
			throw new IOException("SSL not available: " + e, e);
		}
		SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, (InputStream) null, true);
		ssl.setUseClientMode(false);
		ssl.setEnabledProtocols(ssl.getSupportedProtocols());
		ssl.startHandshake();
		plain.put(ssl, socket);
		return ssl;
	}

	/** The plain socket below an SSL socket made by accept, else the socket itself. */
	public static synchronized Socket plain(Socket socket) {
		Socket s = plain.get(socket);
		return s != null ? s : socket;
	}
}
