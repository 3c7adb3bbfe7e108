package com.sshtools.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Stand-in for the SSHTools terminal framework's output stream connector: a daemon thread copies
 * what the terminal produces (typed keys, pastes, file sends) to the connection's output stream
 * and tells its listeners about each block sent.
 */
public class OutputStreamConnector {

	private Thread thread;
	private volatile boolean running;
	private Vector listeners = new Vector();

	public void addListener(OutputStreamConnectorListener l) {
		listeners.addElement(l);
	}

	public void removeListener(OutputStreamConnectorListener l) {
		listeners.removeElement(l);
	}

	public void connect(final InputStream in, final OutputStream out) {
		running = true;
		thread = new Thread("OutputStreamConnector " + in + ">>" + out) {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					int len;
					while (running && (len = in.read(buf)) >= 0) {
						out.write(buf, 0, len);
						out.flush();
						for (int i = listeners.size() - 1; i >= 0; i--)
							((OutputStreamConnectorListener) listeners.elementAt(i)).dataTransfered(buf, len);
					}
				} catch (IOException e) {
					// interrupted by close() or the connection went away
				}
				running = false;
				for (int i = listeners.size() - 1; i >= 0; i--)
					((OutputStreamConnectorListener) listeners.elementAt(i)).connectorClosed(OutputStreamConnector.this);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		running = false;
		if (thread != null)
			thread.interrupt();
	}

	public interface OutputStreamConnectorListener {

		public void dataTransfered(byte[] buf, int len);

		public void connectorClosed(OutputStreamConnector connector);
	}
}
