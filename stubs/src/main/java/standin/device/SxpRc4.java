/*
 * Part of the device stand-in (see DeviceStandIn, SxpSide): the SXP RC4 path, taken by devices other
 * than a KSX2 (setting --type other than Dominion_KSX2, or --productCode other than AE1/AE2). There
 * SXP and SXP_Data ask for SSL (TLS 1.0) at login; the SXPInit sent over SSL names encryption RC4 and
 * four 16-byte keys (console and command channel, each direction); after it both channels drop to
 * the plain socket below SSL and carry RC4 streams. The data channel then starts without a port
 * selection of its own.
 */
package standin.device;

import com.cydavik.protocol.util.spi.RC4;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SxpRc4 {

	private static final String[] NAMES = { "ConsoleEncryptSource", "ConsoleDecryptSource", "CommandEncryptSource", "CommandDecryptSource" };
	/** Keys by data session id, as the client names them: console enc/dec, command enc/dec. */
	private static final Map<String, byte[][]> keys = new HashMap<String, byte[][]>();

	/** Whether the device takes the RC4 path. */
	public static boolean used(DeviceStandIn device) {
		String code = device.getSetting("productCode", "AE1");
		return !"Dominion_KSX2".equals(device.getSetting("type", "Dominion_KSX2")) || !("AE1".equals(code) || "AE2".equals(code));
	}

	/** Encrypt attribute of SXP and SXP_Data in CSC_Info. */
	public static String encrypt(DeviceStandIn device) {
		return used(device) ? "SSL" : "None";
	}

	public static String infoAttributes(DeviceStandIn device) {
		return used(device) ? " RequireTLS=\"1.0\"" : "";
	}

	/** The EncryptionMethod (and RC4 keys) elements of the SXPInit for that data session. */
	public static synchronized String init(DeviceStandIn device, String dataSession) {
		if (!used(device))
			return "<EncryptionMethod>DEFAULT</EncryptionMethod>";
		byte[][] k = new byte[4][];
		StringBuffer b = new StringBuffer("<EncryptionMethod>RC4</EncryptionMethod><RC4>");
		for (int i = 0; i < 4; i++) {
			k[i] = device.randomBytes(16);
			for (int j = 0; j < 16; j++)
				b.append('<').append(NAMES[i]).append('>').append(k[i][j] & 0xFF).append("</").append(NAMES[i]).append('>');
		}
		keys.put(dataSession, k);
		return b.append("</RC4>").toString();
	}

	/**
	 * The channel after the SXPInit: on the RC4 path the plain socket below SSL with RC4 streams
	 * (command or console keys of that data session), else the socket itself.
	 */
	public static Socket channel(DeviceStandIn device, Socket socket, String dataSession, boolean command) throws IOException {
		byte[][] k;
		synchronized (SxpRc4.class) {
			k = used(device) ? command ? keys.get(dataSession) : keys.remove(dataSession) : null;
		}
		if (k == null)
			return socket;
		int c = command ? 2 : 0;
		return new Rc4Socket(Tls.plain(socket), k[c], k[c + 1]);
	}

	/** The plain socket with the client's encrypt key on what it reads and decrypt key on what it writes. */
	static class Rc4Socket extends Socket {
		final Socket plain;
		final InputStream in;
		final OutputStream out;

		Rc4Socket(Socket plain, byte[] readKey, byte[] writeKey) throws IOException {
			this.plain = plain;
			final RC4 r = new RC4(readKey, readKey.length);
			final RC4 w = new RC4(writeKey, writeKey.length);
			in = new FilterInputStream(plain.getInputStream()) {
				public int read() throws IOException {
					byte[] b = new byte[1];
					return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
				}

				public int read(byte[] b, int off, int len) throws IOException {
					byte[] raw = new byte[len];
					int n = super.read(raw, 0, len);
					if (n > 0) {
						byte[] clear = new byte[n];
						r.rc4(raw, clear, n);
						System.arraycopy(clear, 0, b, off, n);
					}
					return n;
				}
			};
			out = new FilterOutputStream(plain.getOutputStream()) {
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					byte[] clear = new byte[len];
					System.arraycopy(b, off, clear, 0, len);
					byte[] enc = new byte[len];
					synchronized (w) {
						w.rc4(clear, enc, len);
						out.write(enc);
					}
				}
			};
		}

		public InputStream getInputStream() {
			return in;
		}

		public OutputStream getOutputStream() {
			return out;
		}

		public InetAddress getInetAddress() {
			return plain.getInetAddress();
		}

		public synchronized void close() throws IOException {
			plain.close();
		}
	}
}
