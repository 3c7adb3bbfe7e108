/*
 * Part of the device stand-in (see DeviceStandIn): the serial-port events a device raises on its
 * own (what its administrator or its hardware does), for the SXP side's sessions.
 *
 * With the setting --events=stdin the stand-in reads them from its standard input, one a line:
 *   close PORT TEXT       closes the port's sessions with the message (SXP 17)
 *   emulation PORT TYPE   the port's emulation changed (SXP 1513)
 *   1506 PORT             sends 1506; the clients answer 1508 (the count is printed by "state")
 *   heartbeat off|on      stops / resumes answering heartbeats (SXP 5000)
 *   drop PORT             drops the port's connections (the clients lose the connection)
 *   garble PORT           sends a malformed command message (the clients see a communication error)
 *   state PORT            prints the port's users, write access holder, lock and 1508 count
 * Tests call the same methods directly.
 */
package standin.device;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class SxpEvents extends Side {

	public SxpEvents(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return null;
	}

	public void serve(DeviceStandIn.Login login, Socket socket) {
	}

	private SxpSide sxp() {
		return (SxpSide) m_Device.getSide("SXP");
	}

	/** Starts reading events from standard input when the setting events is "stdin". */
	public void start() {
		if (!"stdin".equals(m_Device.getSetting("events", null)))
			return;
		Thread t = new Thread("DeviceStandIn-events") {
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				String line;
				try {
					while ((line = in.readLine()) != null) {
						try {
							System.out.println(event(line.trim()));
						} catch (RuntimeException e) {
							System.out.println("not understood: " + line + " (" + e + ")");
						}
					}
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Does one event line; returns what is printed for it. */
	public String event(String line) {
		String[] w = line.split("\\s+", 3);
		String cmd = w[0];
		if (cmd.equals("heartbeat")) {
			sxp().m_HeartbeatAnswered = !"off".equals(w[1]);
			return "heartbeats " + (sxp().m_HeartbeatAnswered ? "answered" : "not answered");
		}
		int port = Integer.parseInt(w[1]);
		if (cmd.equals("close"))
			sxp().closeSessions(port, w.length > 2 ? w[2] : "");
		else if (cmd.equals("emulation"))
			sxp().setEmulation(port, w[2]);
		else if (cmd.equals("1506"))
			sxp().send1506(port);
		else if (cmd.equals("drop"))
			drop(port);
		else if (cmd.equals("garble"))
			garble(port);
		else if (!cmd.equals("state"))
			throw new IllegalArgumentException(cmd);
		return state(port);
	}

	/** The port's users (the write access holder marked *), lock and count of 1508 answers. */
	public String state(int index) {
		SxpSide.Port p = sxp().getPort(index);
		synchronized (p) {
			StringBuffer s = new StringBuffer(p.getName()).append(":");
			for (SxpSide.PortSession ps : p.sessions)
				s.append(' ').append(ps.fullName()).append(ps == p.master ? "*" : "");
			return s.append(p.locked ? ", locked" : "").append(", 1508 answers ").append(p.count1508).toString();
		}
	}

	/** Closes both channels of every session on the port, as a lost connection does. */
	public void drop(int index) {
		SxpSide.Port p = sxp().getPort(index);
		SxpSide.PortSession[] all;
		synchronized (p) {
			all = p.sessions.toArray(new SxpSide.PortSession[0]);
		}
		for (SxpSide.PortSession ps : all) {
			try {
				ps.command.close();
			} catch (IOException e) {
			}
			try {
				if (ps.data != null)
					ps.data.close();
			} catch (IOException e) {
			}
		}
	}

	/** Sends each session of the port a command message whose length no client accepts. */
	public void garble(int index) {
		SxpSide.Port p = sxp().getPort(index);
		synchronized (p) {
			for (SxpSide.PortSession ps : p.sessions) {
				try {
					synchronized (ps.command) {
						new DataOutputStream(ps.command).writeInt(-1);
						ps.command.flush();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
