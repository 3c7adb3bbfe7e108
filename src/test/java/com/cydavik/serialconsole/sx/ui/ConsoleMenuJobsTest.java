package com.cydavik.serialconsole.sx.ui;

import static com.cydavik.serialconsole.sx.ui.StandaloneConsoleTest.await;
import static com.cydavik.serialconsole.sx.ui.StandaloneConsoleTest.awaitScreen;
import static com.cydavik.serialconsole.sx.ui.StandaloneConsoleTest.find;
import static com.cydavik.serialconsole.sx.ui.StandaloneConsoleTest.login;
import static com.cydavik.serialconsole.sx.ui.StandaloneConsoleTest.text;
import static com.cydavik.serialconsole.sx.ui.StandaloneConsoleTest.visible;
import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.sxp.ResponseListener;
import com.cydavik.serialconsole.sx.util.ComponentValidator;
import com.cydavik.serialconsole.sx.util.ValidatorHelper;
import com.sshtools.terminal.mindbright.DisplayView;
import com.sshtools.terminal.mindbright.ITerminal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.device.DeviceStandIn;
import standin.device.SxpEvents;
import standin.device.SxpSide;

/**
 * The menu, toolbar and dialog jobs through the console window's menus and dialogs and the ResponseListener, as
 * RSCFrame joins them, against the device stand-in (each test on its own serial port); then the rules
 * they rest on.
 */
@Timeout(120)
class ConsoleMenuJobsTest {
	static DeviceStandIn device;
	static SxpSide sxp;
	static SxpEvents events;
	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display");
		device = new DeviceStandIn(new String[] { "--port=0", "--ports=16", "admin:secret:administrator", "bob:pw:operator",
				"olga:pw:observer" });
		StandaloneConsoleTest.port = device.start();
		sxp = (SxpSide) device.getSide("SXP");
		events = new SxpEvents(device);
	}

	@AfterAll
	static void stop() {
		if (device != null)
			device.stop();
	}

	static RSCFrame open(String user, String password, int target) throws Exception {
		Properties p = login(user, password, "127.0.0.1");
		p.setProperty("SXtarget", Integer.toString(target));
		return new RSCFrame(p, true, JFrame.DISPOSE_ON_CLOSE);
	}

	static JMenuItem item(JFrame frame, String key) {
		for (MenuElement menu : frame.getJMenuBar().getSubElements())
			for (MenuElement item : menu.getSubElements()[0].getSubElements())
				if (((JMenuItem) item).getText().equals(text(key)))
					return (JMenuItem) item;
		return fail(key);
	}

	/** Clicks later on the event thread, as what it opens may be modal. */
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	static void menu(JFrame frame, String key) {
		click(item(frame, key));
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	static String labels(Container c) {
		StringBuffer s = new StringBuffer();
		for (JLabel l : all(c, JLabel.class))
			s.append(l.getText()).append(' ');
		return s.toString();
	}

	static AbstractButton button(Container c, String key) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text(key).equals(b.getText()))
				return b;
		return fail(key);
	}

	/** Waits for the dialog titled so, checks it says what it should and closes it. */
	static void answer(String title, String says) throws Exception {
		Window w = await(() -> visible(title));
		assertTrue(labels(w).contains(says), labels(w));
		SwingUtilities.invokeAndWait(w::dispose);
	}

	static boolean writable(JFrame frame) {
		return find(frame.getContentPane(), DisplayView.class).isEnabled();
	}

	static String footer(JFrame frame) {
		return labels((Container) find(frame.getRootPane(), FooterPanel.class));
	}

	static void takeWriteAccess(JFrame frame) throws Exception {
		menu(frame, "menu.emulator.getwriteaccess.text");
		await(() -> writable(frame));
	}

	static void type(JFrame frame, String s) throws Exception {
		Component t = find(frame.getContentPane(), DisplayView.class);
		for (char c : s.toCharArray())
			SwingUtilities.invokeAndWait(() -> t.dispatchEvent(c == '\r'
					? new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, c)
					: new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	static String history(int port) {
		return new String(sxp.getPort(port).getHistory());
	}

	/** The file chooser the action opened, given the file. */
	static void choose(File... files) throws Exception {
		JFileChooser fc = await(() -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() && w instanceof JDialog && find(w, JFileChooser.class) != null)
					return (JFileChooser) find(w, JFileChooser.class);
			return null;
		});
		SwingUtilities.invokeLater(() -> {
			if (fc.isMultiSelectionEnabled())
				fc.setSelectedFiles(files);
			else
				fc.setSelectedFile(files[0]);
			fc.approveSelection();
		});
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static ResponseListener listener(RSCFrame frame) throws Exception {
		return field(frame.getRSCApplication(), "listener");
	}

	static ITerminal terminal(RSCFrame frame) throws Exception {
		return field(frame.getRSCApplication().getVirtualTerminal().getEmulation(), "term");
	}

	@Test
	void writeAccessLockUserListAndFooterMoveBetweenTwoWindows() throws Exception {
		RSCFrame a = open("admin", "secret", 1), b = open("bob", "pw", 1);
		try {
			// the toolbar's first button and the menu item share the action
			click((AbstractButton) find(a.getRootPane(), RSCApplication.ToolBarButton.class));
			await(() -> writable(a));
			menu(a, "menu.emulator.getwritelock.text");
			await(() -> footer(a).contains(text("footer.writeaccess.label.lock.text")));
			menu(b, "menu.emulator.getwriteaccess.text");
			answer(text("msg.warning.title"), "admin@127.0.0.1");
			menu(a, "menu.emulator.writeunlock.text");
			await(() -> !footer(a).contains(text("footer.writeaccess.label.lock.text")));
			takeWriteAccess(b);
			answer(text("msg.warning.masteruser.title"), text("msg.warning.masteruser1.text") + "bob");
			assertFalse(writable(a));
			assertTrue(footer(b).matches(".*US-ASCII .*" + text("footer.logging.off") + " .* 2 "), footer(b));
			menu(b, "menu.emulator.userlist.text");
			Window users = await(() -> visible(text("connUsers.dialog.title") + b.getRSCApplication().getTitlePostfix()));
			JTable t = (JTable) find(users, JTable.class);
			assertEquals(Arrays.asList("admin", false, "bob", true),
					Arrays.asList(t.getValueAt(0, 0), t.getValueAt(0, 1), t.getValueAt(1, 0), t.getValueAt(1, 1)));
			SwingUtilities.invokeAndWait(users::dispose);
		} finally {
			a.exit();
			b.exit();
		}
	}

	@Test
	void getAndClearHistory() throws Exception {
		RSCFrame a = open("admin", "secret", 2);
		try {
			takeWriteAccess(a);
			type(a, "abc\r");
			awaitScreen(a, "Connected!\nabc\n");
			menu(a, "menu.emulator.gethistory.text");
			awaitScreen(a, "Connected!\nabc\nabc\n");
			menu(a, "menu.emulator.clearhistory.text");
			await(() -> history(2).isEmpty());
		} finally {
			a.exit();
		}
	}

	@Test
	void sendBreakIsAcknowledged() throws Exception {
		RSCFrame a = open("bob", "pw", 3);
		try {
			takeWriteAccess(a);
			menu(a, "menu.emulator.sendbreak.text");
			answer(text("msg.information.sendBreakAck.title"), text("msg.information.sendBreakAck.text"));
		} finally {
			a.exit();
		}
	}

	@Test
	void chatBetweenTwoWindows() throws Exception {
		RSCFrame a = open("admin", "secret", 4), b = open("bob", "pw", 4);
		try {
			menu(b, "menu.chat.chat.text");
			ChatFrame mine = (ChatFrame) await(() -> visible(text("chatFrame.frame.title") + b.getRSCApplication().getTitlePostfix()));
			SwingUtilities.invokeAndWait(() -> all(mine, JTextArea.class).get(1).setText("hi admin"));
			click(button(mine, "chatFrame.button.send.text"));
			// the first message opens the other window's chat
			await(() -> {
				for (Window w : Window.getWindows())
					if (w != mine && w instanceof ChatFrame && w.isVisible())
						return all((ChatFrame) w, JTextArea.class).get(0).getText().contains("] bob: hi admin");
				return false;
			});
			assertTrue(all(mine, JTextArea.class).get(0).getText().contains("] bob: hi admin"));
		} finally {
			a.exit();
			b.exit();
		}
	}

	@Test
	void sendTextFileLineByLine() throws Exception {
		File f = new File(dir, "lines.txt");
		Files.write(f.toPath(), "one\ntwo\nthree\n".getBytes());
		RSCFrame a = open("admin", "secret", 5);
		try {
			takeWriteAccess(a);
			menu(a, "action.pastefromfile.text");
			choose(f);
			await(() -> history(5).equals("one\r\ntwo\r\nthree\r\n"));
			awaitScreen(a, "\none\ntwo\nthree\n");
		} finally {
			a.exit();
		}
	}

	@Test
	void sendKeystrokeDialog() throws Exception {
		RSCFrame a = open("admin", "secret", 6);
		try {
			takeWriteAccess(a);
			menu(a, "menu.tools.sendkeystroke.text");
			Window d = await(() -> visible(text("sendkeystroke.frame.title") + a.getRSCApplication().getTitlePostfix()));
			SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(d, JComboBox.class)).setSelectedItem("C"));
			click(button(d, "sendkeystroke.box.ctrl"));
			click(button(d, "sendkeystroke.button.send"));
			await(() -> history(6).equals("\u0003"));
		} finally {
			a.exit();
		}
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/** Starts logging to the file, answering the "file exists" question with the button given. */
	static void logTo(RSCFrame a, File log, String answer) throws Exception {
		menu(a, "menu.tools.startlogging.text");
		choose(log);
		if (answer != null)
			click(button(await(() -> visible(text("logger.exists.title"))), answer));
		await(() -> footer(a).contains(text("footer.logging.on")));
	}

	@Test
	void loggingNewAppendOverwrite() throws Exception {
		File log = new File(dir, "port.log");
		RSCFrame a = open("admin", "secret", 7);
		try {
			takeWriteAccess(a);
			String[] answers = { null, "logger.exists.append", "logger.exists.overwrite" };
			for (int i = 0; i < 3; i++) {
				logTo(a, log, answers[i]);
				String line = "line" + i;
				type(a, line + "\r");
				await(() -> read(log).contains(line + "\r\n"));
				menu(a, "menu.tools.stoplogging.text");
				await(() -> read(log).endsWith("Logging Stopped\n"));
			}
			String s = read(log);
			assertTrue(!s.contains("line0") && !s.contains("line1") && s.contains("line2\r\n"), s);
		} finally {
			a.exit();
		}
	}

	static List<String> terminalSettings(RSCFrame frame) throws Exception {
		ITerminal t = terminal(frame);
		return Arrays.asList(t.getProperty("geometry"), t.getProperty("cursor-style"), t.getProperty("backspace-send"),
				t.getProperty("delete-send"), t.getProperty("fg-color"), frame.getJMenuBar().getMenu(0).getText());
	}

	@Test
	void settingsAppliedAndKeptAfterRestart() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(ApplicationSettings.class);
		Properties saved = new Properties();
		for (String k : prefs.keys())
			saved.setProperty(k, prefs.get(k, ""));
		RSCFrame a = open("admin", "secret", 8);
		RSCFrame[] again = { null };
		try {
			String english = text("menu.emulator.text");
			menu(a, "menu.emulator.settings.text");
			Window d = await(() -> visible(text("settings.frame.title") + a.getRSCApplication().getTitlePostfix()));
			SwingUtilities.invokeAndWait(() -> {
				for (JComboBox<?> c : all(d, JComboBox.class)) {
					Object first = c.getItemAt(0);
					if (first instanceof Dimension)
						c.setSelectedItem(new Dimension(132, 25));
					else if ("ASCII DEL".equals(first))
						c.setSelectedItem("CONTROL-H");
					else if (ApplicationSettings.BINDING_ESCAPE_SEQ.equals(first))
						c.setSelectedItem("ASCII DEL");
					else if (text("settings.mainMenuShortcut.accelerator.none.text").equals(first))
						c.setSelectedIndex(1);
					else if (first instanceof Integer)
						c.setSelectedIndex(Arrays.asList(text("settings.language.codes").split("&&")).indexOf("bg"));
				}
				button(d, "settings.lineCursorTypeRadio.text").doClick();
			});
			// a custom text colour through the colour chooser, a font folder through the folder chooser
			JComboBox<?> fg = all(d, JComboBox.class).stream().filter(c -> c.getItemAt(0) instanceof Color).findFirst().get();
			SwingUtilities.invokeLater(() -> fg.setSelectedIndex(fg.getItemCount() - 1));
			Window chooser = await(() -> visible(text("settings.chooseColor.title")));
			SwingUtilities.invokeAndWait(() -> ((JColorChooser) find(chooser, JColorChooser.class)).setColor(new Color(1, 2, 3)));
			click(all(chooser, JButton.class).stream().filter(b -> UIManager.getString("ColorChooser.okText").equals(b.getText())).findFirst().get());
			click(all(d, JButton.class).stream().filter(b -> b.getIcon() != null).findFirst().get());
			choose(dir);
			await(() -> all(d, JList.class).get(0).getModel().getSize() == 1);
			click(button(d, "settings.okButton.text"));
			await(() -> !d.isVisible());
			List<String> applied = Arrays.asList("132x25", "line", "bs", "del", "1,2,3", text("menu.emulator.text"));
			assertEquals(applied, terminalSettings(a));
			assertNotEquals(english, applied.get(5));
			assertNotNull(a.getJMenuBar().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0)));
			a.exit();
			await(() -> !a.isDisplayable());
			again[0] = open("admin", "secret", 8);
			assertEquals(applied, terminalSettings(again[0]));
			assertEquals(dir.getAbsolutePath(), prefs.get("fontDirectories", ""));
		} finally {
			a.exit();
			if (again[0] != null)
				again[0].exit();
			await(() -> again[0] == null || !again[0].isDisplayable());
			prefs.clear();
			for (String k : saved.stringPropertyNames())
				prefs.put(k, saved.getProperty(k));
			new ApplicationSettings().loadSettings();
		}
	}

	@Test
	void bannerAcceptedContinuesDeclinedAuditedCloses() throws Exception {
		DeviceStandIn audited = new DeviceStandIn(new String[] { "--port=0", "--banner=Audited use only.", "--bannerAudit=1",
				"admin:secret:administrator" });
		int old = StandaloneConsoleTest.port;
		StandaloneConsoleTest.port = audited.start();
		RSCFrame yes = null;
		try {
			yes = open("admin", "secret", 1);
			Window banner = await(() -> visible(text("banner.title")));
			assertEquals("Audited use only.", all(banner, JTextArea.class).get(0).getText());
			click(button(banner, "banner.checkagree"));
			click(button(banner, "banner.button.accept.audited"));
			await(() -> !banner.isVisible());
			RSCFrame no = open("admin", "secret", 1);
			click(button(await(() -> visible(text("banner.title"))), "banner.button.decline"));
			await(() -> !no.isDisplayable());
			await(() -> new SxpEvents(audited).state(1).equals("Serial Port 1: admin, 1508 answers 0"));
			assertTrue(yes.isDisplayable());
		} finally {
			if (yes != null)
				yes.exit();
			StandaloneConsoleTest.port = old;
			audited.stop();
		}
	}

	@Test
	void deviceEvents() throws Exception {
		RSCFrame a = open("admin", "secret", 9), b = open("admin", "secret", 10), c = open("admin", "secret", 11);
		try {
			ITerminal t = terminal(a);
			sxp.setEmulation(9, "VT220");
			await(() -> "vt220".equals(t.getProperty("term-type")));
			sxp.send1506(9);
			await(() -> sxp.getPort(9).get1508Count() == 1);
			events.garble(9);
			answer(text("msg.warning.title"), text("msg.warning.communicationError.text"));
			events.drop(10);
			awaitScreen(b, text("msg.session.connectionlost.text").replace("\r", ""));
			assertFalse(item(b, "menu.emulator.userlist.text").isEnabled());
			sxp.closeSessions(11, "Your session has been closed by the administrator.(System).");
			answer(text("msg.warning.title"), text("msg.session.forcedclose.text"));
			await(() -> !c.isDisplayable());
		} finally {
			a.exit();
			b.exit();
			c.exit();
		}
	}

	static boolean enabled(JFrame frame, String... keys) {
		for (String key : keys)
			if (!item(frame, key).isEnabled())
				return false;
		return true;
	}

	@Test
	void writeAccessFromTheOneBasedMasterIndexAndActionsFromTheUserType() throws Exception {
		RSCFrame op = open("bob", "pw", 12), obs = open("olga", "pw", 12);
		try {
			await(() -> footer(op).endsWith(" 2 ") && footer(obs).endsWith(" 2 "));
			ResponseListener l = listener(op);
			List<String> users = Arrays.asList("olga", "bob");
			l.userListRecieved(users, 3);
			assertFalse(writable(op), "master index past the list");
			String[] write = { "menu.emulator.getwritelock.text", "menu.emulator.sendbreak.text", "menu.emulator.gethistory.text",
					"menu.emulator.clearhistory.text", "menu.edit.paste.text", "action.pastefromfile.text" };
			assertTrue(enabled(op, "menu.emulator.getwriteaccess.text") && !enabled(op, write));
			l.userListRecieved(users, 2);
			assertTrue(enabled(op, write) && !enabled(op, "menu.emulator.getwriteaccess.text"));
			// an observer holding write access still gets no write action but the keystroke dialog
			listener(obs).userListRecieved(users, 1);
			assertTrue(writable(obs) && enabled(obs, "menu.tools.sendkeystroke.text"));
			for (String key : write)
				assertFalse(enabled(obs, key), key);
			assertFalse(enabled(obs, "menu.emulator.getwriteaccess.text"));
		} finally {
			op.exit();
			obs.exit();
		}
	}

	@Test
	void heartbeatTimesOutAfter40sOnlyWhenAsked() throws Exception {
		Properties p = login("admin", "secret", "127.0.0.1");
		p.setProperty("SXtarget", "13");
		p.put("HEARTBEAT", "false");
		RSCFrame off = new RSCFrame(p, true, JFrame.DISPOSE_ON_CLOSE), on = open("admin", "secret", 13);
		try {
			for (RSCFrame f : new RSCFrame[] { on, off }) {
				ResponseListener l = listener(f);
				Field last = l.getClass().getDeclaredField("lastHeartbeat");
				last.setAccessible(true);
				last.setLong(l, System.currentTimeMillis() - 39000);
				l.checkHeartbeat();
				assertFalse((Boolean) field(f, "exited"));
				l.heartbeatAck();
				assertTrue(last.getLong(l) > System.currentTimeMillis() - 1000);
				last.setLong(l, System.currentTimeMillis() - 40001);
				l.checkHeartbeat();
				assertEquals(f == on, (Boolean) field(f, "exited"));
			}
		} finally {
			on.exit();
			off.exit();
		}
	}

	@Test
	void settingsAndLoginNumbersKeepTheirRanges() throws Exception {
		RSCFrame a = open("admin", "secret", 14);
		try {
			menu(a, "menu.emulator.settings.text");
			Window d = await(() -> visible(text("settings.frame.title") + a.getRSCApplication().getTitlePostfix()));
			// history buffer from 24 lines, font size 8 to 24: other numbers are not taken
			List<JSpinner> spinners = all(d, JSpinner.class);
			String[][] tries = { { "23", "75" }, { "24", "24" }, { "7", "11" }, { "25", "11" }, { "24", "24" } };
			for (int i = 0; i < tries.length; i++) {
				JFormattedTextField f = ((JSpinner.DefaultEditor) spinners.get(i < 2 ? 0 : 1).getEditor()).getTextField();
				String[] t = tries[i];
				SwingUtilities.invokeAndWait(() -> {
					f.setText(t[0]);
					try {
						f.commitEdit();
					} catch (java.text.ParseException e) {
					}
				});
				assertEquals(t[1], f.getValue().toString(), t[0]);
			}
			SwingUtilities.invokeAndWait(d::dispose);
		} finally {
			a.exit();
		}
		// the login window's messages for ports and targets out of range
		JTextField field = new JTextField();
		String[] bad = { "port 0", "port 65536", "port x", "target 0", "target 65" }, good = { "port 65535", "target 64" };
		for (String check : (String.join(",", bad) + "," + String.join(",", good)).split(",")) {
			String[] c = check.split(" ");
			ComponentValidator v = ValidatorHelper.createMinMaxValueValidator(text("msg.validation." + c[0] + ".interval.text"));
			field.setText(c[1]);
			assertEquals(Arrays.asList(bad).contains(check) ? text("msg.validation." + c[0] + ".interval.text").split("\\|")[0] : null,
					v.validate(field), check);
		}
	}
}
