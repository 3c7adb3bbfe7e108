/*
 * Drives the serial console frame end to end against a local device from DeviceStandIn, which
 * start() launches before the tests and stop() shuts down after them. login() builds the
 * connection properties, click() finds a menu item by its localized text and clicks it on the
 * event thread, and await() polls a condition until it yields a non-null, non-false value. The
 * first test gets write access, types and pastes, then checks both the port's received bytes and
 * the screen copied to the clipboard, and opens help and about. The second test checks a wrong
 * password and an unknown host.
 */
package com.cydavik.serialconsole.sx.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.sshtools.profile.ProfileException;
import com.sshtools.terminal.mindbright.DisplayView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;
import standin.device.SxpSide;

/** Login, terminal session, copy and paste, help and about through RSCFrame as StartupDialog opens it, against the device stand-in. */
@Timeout(120)
class StandaloneConsoleTest {
	static DeviceStandIn device;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		// Skips rather than fails where there is no screen, since the frame and its dialogs are
		// real windows.
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display");
		// Port 0 lets the system pick a free port, and start() returns the one bound; the account
		// argument holds the user and password that the successful login uses.
		device = new DeviceStandIn(new String[] { "--port=0", "admin:secret:administrator" });
		port = device.start();
	}

	@AfterAll
	static void stop() {
		// The device is still null when the assumption skipped the tests before it was created.
		if (device != null)
			device.stop();
	}

	/** The properties StartupDialog's OK action builds. */
	static Properties login(String user, String password, String host) {
		Properties p = new Properties();
		p.setProperty("SXusername", user);
		p.setProperty("SXpassword", password);
		p.setProperty("SXhost", host);
		p.setProperty("SXport", Integer.toString(port));
		p.setProperty("SXtarget", "1");
		// Resolved against the working directory, so the help check needs the tests to run where
		// 001_com is.
		p.setProperty("HELP_ROOT", new File("001_com/src/main/help").toURI().toString());
		p.put("HEARTBEAT", "true");
		return p;
	}

	static String text(String key) {
		return SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage()).getString(key);
	}

	/**
	 * Searches only menus, their popups and the items directly in them. Clicking through
	 * invokeLater returns before the action runs, so any window it opens must be awaited.
	 */
	static void click(JFrame frame, String key) {
		for (MenuElement menu : frame.getJMenuBar().getSubElements())
			for (MenuElement popup : menu.getSubElements())
				for (MenuElement item : popup.getSubElements())
					if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text(key))) {
						SwingUtilities.invokeLater(() -> ((JMenuItem) item).doClick());
						return;
					}
		fail("no menu item " + key);
	}

	static <T> T await(Supplier<T> what) throws InterruptedException {
		// 100 tries 100 ms apart give about ten seconds before failing.
		for (int i = 0; i < 100; i++) {
			T t = what.get();
			// Both null and Boolean.FALSE mean not yet, so one helper serves suppliers that return
			// a window or a boolean.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(100);
		}
		return fail("timed out");
	}

	static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			// Depth-first, so the first match in component order wins, however deep.
			Component f = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** Waits until Select All + Copy puts a screen ending so on the clipboard. */
	static void awaitScreen(JFrame frame, String end) throws Exception {
		await(() -> {
			try {
				click(frame, "menu.edit.selectAll.text");
				click(frame, "menu.edit.copy.text");
				// This empty task runs only after the two queued clicks, so the copy is done
				// before the clipboard is read.
				SwingUtilities.invokeAndWait(() -> {});
				// lines end in CR LF when the settings copy them so
				return ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).replace("\r", "").endsWith(end);
			} catch (Exception e) {
				// The clipboard may be busy or not yet hold text; false makes await try again.
				return false;
			}
		});
	}

	@Test
	void loginTypeCopyPasteHelpAbout() throws Exception {
		RSCFrame frame = new RSCFrame(login("admin", "secret", "127.0.0.1"), true, JFrame.DISPOSE_ON_CLOSE);
		try {
			assertTrue(frame.isVisible() && frame.getTitle().contains("Serial Port 1"));
			Component terminal = find(frame.getContentPane(), DisplayView.class);
			// typing reaches the port only with write access
			click(frame, "menu.emulator.getwriteaccess.text");
			await(() -> terminal.isEnabled());
			for (char c : "hi".toCharArray())
				SwingUtilities.invokeAndWait(() -> terminal.dispatchEvent(
						new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
			SwingUtilities.invokeAndWait(() -> terminal.dispatchEvent(
					new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
			SxpSide.Port serial = ((SxpSide) device.getSide("SXP")).getPort(1);
			// Enter arrives at the port as CR LF after the typed characters.
			await(() -> new String(serial.getHistory()).equals("hi\r\n"));
			// the echo shows on the screen; a paste is sent like typing
			awaitScreen(frame, "Successfully Connected!\nhi\n");
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("ok"), null);
			click(frame, "menu.edit.paste.text");
			// The paste is sent with no line ending.
			await(() -> new String(serial.getHistory()).endsWith("hi\r\nok"));
			awaitScreen(frame, "\nhi\nok");
			// help and about
			click(frame, "menu.help.help.text");
			// visible() returns null until the window shows, so await waits for it.
			JFrame help = (JFrame) await(() -> visible(text("help.frame.title")));
			javax.swing.text.Document page = ((JEditorPane) find(help.getContentPane(), JEditorPane.class)).getDocument();
			assertTrue(page.getText(0, page.getLength()).contains("Write access"));
			help.dispose();
			click(frame, "menu.help.about.text");
			((JDialog) await(() -> visible(text("about.dialog.title")))).dispose();
		} finally {
			// Runs even when an assertion fails, so the connection and window do not outlive the
			// test.
			frame.exit();
		}
	}

	/**
	 * Matches only visible frames and dialogs, by exact title; the first in getWindows order is
	 * returned.
	 */
	static Window visible(String title) {
		for (Window w : Window.getWindows())
			if (w.isVisible() && (w instanceof JFrame && title.equals(((JFrame) w).getTitle())
					|| w instanceof JDialog && title.equals(((JDialog) w).getTitle())))
				return w;
		return null;
	}

	@Test
	void loginErrors() {
		ProfileException bad = assertThrows(ProfileException.class,
				() -> new RSCFrame(login("admin", "wrong", "127.0.0.1"), true, JFrame.DISPOSE_ON_CLOSE));
		// A cause of any other type fails the test here with a ClassCastException.
		CscBadLoginException cause = (CscBadLoginException) bad.getCause();
		// StartupDialog shows the text of "exception.<protocol>.<code>"
		assertTrue(text("exception." + cause.getProtocol() + "." + cause.getProtocolErrorCode()).contains("-19930"));
		ProfileException unknown = assertThrows(ProfileException.class,
				() -> new RSCFrame(login("admin", "secret", "nosuchhost.invalid"), true, JFrame.DISPOSE_ON_CLOSE));
		// A host in the .invalid domain never resolves.
		assertTrue(unknown.getMessage().contains("Unknown host"));
	}
}
