/*
 * Loads each serial console applet class in an AppletHost whose page parameters point at one
 * DeviceStandIn, and drives it as a web page would. The host opens the applet, makes calls by name
 * through host.call, and records in getPageCalls the calls the applet makes back to the page. The
 * helpers poll Swing's window list for the frame or option dialog an action shows, and click its
 * buttons on the event thread. After each test the host is closed and every window disposed, so
 * later tests find only their own windows. Without a display the whole class is skipped.
 */
package com.cydavik.serialconsole.sx.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.applet.AppletHost;
import standin.device.DeviceStandIn;

/** Each applet, with the CC launch's power control, as the applet host drives it, against the device stand-in. */
@Timeout(120)
class AppletsTest {
	static DeviceStandIn device;
	AppletHost host;

	@BeforeAll
	static void start() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		device = new DeviceStandIn(new String[] { "--port=0", "admin:secret:administrator" });
		device.start();
	}

	@AfterAll
	static void stop() {
		// device stays null when the class was skipped for having no display.
		if (device != null)
			device.stop();
	}

	@AfterEach
	void close() throws Exception {
		host.close();
		// Runs on the event thread and waits, so no window from this test is still showing when
		// the next test searches with shown().
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Host for the applet with the page parameters host/port/target (both spellings) and name=value pairs. */
	AppletHost host(String applet, boolean session, String... nv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		String port = Integer.toString(device.getPort());
		p.put("host", "127.0.0.1");
		p.put("port", port);
		p.put("TCPPort", port);
		p.put("target", "1");
		for (String s : nv)
			p.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		host = new AppletHost("com.cydavik.serialconsole.sx.ui." + applet, p);
		// Without a session, the tests pass credentials such as username and password as page
		// parameters instead.
		if (session)
			host.login("admin", "secret");
		return host;
	}

	static <T> T await(Callable<T> c) throws Exception {
		// Polls every 50 ms for up to 15 s. Both null and Boolean.FALSE count as not yet, so the
		// Callable can return either a found object or a boolean condition.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}

	static <T extends Window> T shown(Class<T> type) throws Exception {
		return await(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			return null;
		});
	}

	/** The message of the option dialog shown, answered with the button of that text. */
	static String answer(String button) throws Exception {
		JDialog d = shown(JDialog.class);
		JOptionPane pane = find(d, JOptionPane.class, null);
		Object m = pane.getMessage();
		String message = m instanceof javax.swing.JLabel ? ((javax.swing.JLabel) m).getText() : String.valueOf(m);
		// Clicks on the event thread and waits for the click to be handled.
		SwingUtilities.invokeAndWait(() -> find(d, AbstractButton.class, button).doClick());
		// Waiting until the dialog is hidden keeps the next shown(JDialog.class) call from finding
		// this same dialog.
		await(() -> !d.isShowing());
		return message;
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// With text given, a match must be an AbstractButton, because its text is read through
			// that cast. The search goes depth-first through nested containers.
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	Runnable init() {
		return () -> {
			try {
				// Wrapped in a Runnable for a separate thread, because this open shows a modal
				// message that the test thread must answer with answer().
				host.open();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	@Test
	void serialConsoleAppletWithSession() throws Exception {
		host("SerialConsoleApplet", true).open();
		String t = shown(RSCFrame.class).getTitle();
		assertTrue(t.endsWith("Serial Port 1 (1)"), t);
	}

	@Test
	void serialConsoleAppletWithPassword() throws Exception {
		host("SerialConsoleApplet", false, "username=admin", "password=secret", "target=2").open();
		String t = shown(RSCFrame.class).getTitle();
		assertTrue(t.endsWith("Serial Port 2 (2)"), t);
	}

	@Test
	void serialConsoleAppletConnectionLimit() throws Exception {
		host("SerialConsoleApplet", false, "sessionid=Connection_limit_exceded", "sessionkey=x");
		new Thread(init()).start();
		String m = answer("OK");
		assertTrue(m.startsWith("The maximum number of sessions"), m);
	}

	@Test
	void ccUnmanagedWithPowerControl() throws Exception {
		host("CCSerialApplet", true, "PowerControl=1").open();
		RSCFrame f = shown(RSCFrame.class);
		JMenuItem power = null;
		// Scans menu by menu until it finds an item whose action is named Toggle Power.
		for (int i = 0; power == null; i++)
			for (Component k : f.getJMenuBar().getMenu(i).getMenuComponents())
				if (k instanceof JMenuItem && "Toggle Power".equals(((JMenuItem) k).getAction() == null ? null
						: ((JMenuItem) k).getAction().getValue(Action.NAME)))
					power = (JMenuItem) k;
		assertTrue(power.isEnabled());
		JMenuItem item = power;
		// invokeLater rather than invokeAndWait, because the click opens a modal confirmation that
		// answer() has to close.
		SwingUtilities.invokeLater(item::doClick);
		assertEquals("The power outlet is on. Turn it off?", answer("Yes"));
		// The second click waits until the item is enabled again after the first answer.
		await(item::isEnabled);
		SwingUtilities.invokeLater(item::doClick);
		assertEquals("The power outlet is off. Turn it on?", answer("No"));
		host.close();
		// Closing the host ends the connection, which reaches the page as the property change from
		// opened to closed.
		await(() -> host.getPageCalls().contains("property connection: opened -> closed"));
	}

	@Test
	void ccUnmanagedWithTheInternalFrameParameter() throws Exception {
		// unmanaged, the console is a frame of its own whatever InternalFrame says
		host("CCSerialApplet", true, "InternalFrame=true").open();
		assertTrue(((RSCFrame) host.call("getFrameComponent")).isShowing());
		assertEquals(Boolean.TRUE, host.call("disconnect"));
		await(() -> host.getPageCalls().contains("property connection: opened -> closed"));
	}

	@Test
	void ccManagedFrame() throws Exception {
		host("CCSerialApplet", true, "managedByCC=true", "CCProxyMode=true", "ConnectionId=cc-1").open();
		assertEquals(Boolean.TRUE, host.call("connect"));
		assertTrue(((RSCFrame) host.call("getFrameComponent")).isShowing());
		assertEquals(Boolean.TRUE, host.call("disconnect"));
		await(() -> host.getPageCalls().contains("property connection: opened -> closed"));
	}

	@Test
	void ccManagedInternalFrame() throws Exception {
		host("CCSerialApplet", true, "managedByCC=true", "InternalFrame=true").open();
		assertEquals(Boolean.TRUE, host.call("connect"));
		JInternalFrame f = (JInternalFrame) host.call("getFrameComponent");
		assertTrue(f.isShowing());
		assertTrue(f.getTitle().endsWith("Serial Port 1 (1)"), f.getTitle());
		host.call("disconnect");
		await(() -> host.getPageCalls().contains("property connection: opened -> closed"));
	}

	@Test
	void internalFrameObserverNotifications() throws Exception {
		host("InternalFrameSerialApplet", true).open();
		assertEquals(Boolean.TRUE, host.call("connect"));
		JInternalFrame f = (JInternalFrame) host.call("getFrameComponent");
		SwingUtilities.invokeAndWait(f::doDefaultCloseAction);
		// Closing the internal frame tells the page's observer first pack and then Exited_1, and
		// nothing else.
		assertEquals(List.of("observer pack", "observer Exited_1"), host.getPageCalls());
	}

	@Test
	void internalFrameConnectError() throws Exception {
		host("InternalFrameSerialApplet", true, "target=9").open();
		assertEquals(Boolean.FALSE, host.call("connect"));
		// The failed connect to target 9 reaches the observer as an exception text that starts
		// with a bracketed hex code.
		assertTrue(host.getPageCalls().get(0).startsWith("observer java.lang.Exception: [0x"), host.getPageCalls().toString());
	}

	@Test
	void ksxTwoSessionsFromPageScript() throws Exception {
		host("SerialConsoleKSXApplet", true).open();
		// the page calls connect once the applet's thread waits for it
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals("SerialAppletThread") && t.getState() == Thread.State.WAITING));
		// Each command gives host, port, target and the page's session placeholders; %d fills in
		// target 1, then target 2.
		String connect = "connect 127.0.0.1 " + device.getPort() + " %d $sessionid $sessionkey";
		host.call(String.format(connect, 1));
		// Waiting for each rscConnected call makes the second connect start only after the first
		// has finished.
		await(() -> host.getPageCalls().size() == 1);
		host.call(String.format(connect, 2));
		await(() -> host.getPageCalls().size() == 2);
		String used = (String) host.call("getUsedSerialPorts");
		// One entry per connected target, such as 1_1 and 2_1, separated by spaces; after both
		// disconnects the list is empty.
		assertTrue(used.contains("1_1 ") && used.contains("2_1 "), used);
		host.call("disconnect 1");
		host.call("disconnect 2");
		assertEquals(List.of("rscConnected()", "rscConnected()", "rscDisconnected()", "rscDisconnected()"), host.getPageCalls());
		assertEquals("", host.call("getUsedSerialPorts"));
	}
}
