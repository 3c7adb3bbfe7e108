/*
 * Shows a localized HTML help window with Back and Forward navigation. showHelp closes any earlier
 * window, reloads the resource bundle for the current language and builds a new frame with
 * initGui. It then loads a start page whose URL is built from the help root and the language. The
 * start page and every clicked link go into a history list with a current index. The Back and
 * Forward actions move that index, reload the page at it, and enable or disable themselves at
 * either end of the list. If the start page cannot be opened, a localized error dialog is shown
 * instead.
 */
package com.cydavik.serialconsole.sx.ui.help;

import com.cydavik.serialconsole.sx.ui.ApplicationSettings;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

/**
 * Handles requests for help.
 * 
 */
public class HelpHandler {
	/**
	 * Base name of the start page; for language "de" the file becomes root + "console_de.htm".
	 */
	private static final String DEFAULT_HELP_PAGE = "console";

	/**
	 * Prefix joined straight onto the page name with no separator inserted, so any slash must
	 * already be part of it.
	 */
	private final String HELP_ROOT;

	/**
	 * The current window.
	 */
	private JFrame helpWindow;

	/**
	 * The main content pane.
	 * 
	 */
	private JEditorPane theEditor;

	/**
	 * History of pages visited.
	 * 
	 */
	private ArrayList history = new ArrayList();

	/**
	 * position in history.
	 * 
	 */
	private int historyIndex = -1;

	private SCPropertyResourceBundle bundle;

	public HelpHandler(String handlerHelpRoot) {
		HELP_ROOT = handlerHelpRoot;
		bundle = SCResourceBundle
				.getResourceBundle(ApplicationSettings.getLanguage());

	}

	/**
	 * Drops entries after the current index before appending, like a browser: with [a,b,c] at
	 * index 0, visiting d gives [a,d] at index 1, so Forward is disabled.
	 */
	private void putInHistory(String page) {
		if (historyIndex < (history.size() - 1))
			history.subList(historyIndex + 1, history.size()).clear();

		history.add(page);
		historyIndex++;
		forwardAction.setEnabled(false);
		backAction.setEnabled(true);
	}

	private Action backAction = new AbstractAction("Back") {
		public void actionPerformed(ActionEvent e) {
			// Index 0 is the start page, so Back only acts when there is an earlier entry, and it
			// disables itself on reaching index 0.
			if (historyIndex > 0) {
				try {
					historyIndex--;
					theEditor.setPage((String) history.get(historyIndex));
					if (historyIndex < 1) {
						backAction.setEnabled(false);
					}
					forwardAction.setEnabled(true);
				}
				catch (IOException ee) {
					;
				}
			}
		}
	};

	private Action forwardAction = new AbstractAction("Forward") {
		public void actionPerformed(ActionEvent e) {
			// Acts only when a later entry exists, and disables itself once the index reaches the
			// last entry.
			if (historyIndex < (history.size() - 1)) {
				try {
					historyIndex++;
					theEditor.setPage((String) history.get(historyIndex));
					if (historyIndex >= (history.size() - 1)) {
						forwardAction.setEnabled(false);
					}
					backAction.setEnabled(true);
				}
				catch (IOException ee) {
					;
				}
			}
		}
	};

	private class ToolBarButton extends JButton {
		public ToolBarButton(Action action) {
			super(action);
			// Mnemonic 0 removes any keyboard mnemonic, and not taking focus keeps keyboard focus
			// in the editor pane when a button is clicked.
			setMnemonic(0);
			setFocusable(false);
		}
	}

	private JToolBar constructToolbar() {
		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		tools.add(new ToolBarButton(backAction));
		tools.add(new ToolBarButton(forwardAction));
		// In BorderLayout.NORTH the toolbar is stretched to the frame width, so only the height of
		// 25 has effect.
		tools.setPreferredSize(new Dimension(10, 25));
		return tools;
	}

	class HelpHandlerHyperlinkListener implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only clicks (ACTIVATED) navigate; hover events are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					theEditor.setPage(e.getURL());
				}
				catch (IOException ee) {
					;
				}
				// The URL is recorded even when loading it threw, because the exception is
				// swallowed above.
				putInHistory(e.getURL().toString());
			}
		}
	}

	protected void initGui() {
		theEditor = new JEditorPane();
		theEditor.setEditable(false);
		theEditor.addHyperlinkListener(new HelpHandlerHyperlinkListener());

		// Each new window starts with an empty history, so index -1 means no page yet.
		historyIndex = -1;
		history.clear();

		Dimension pageSize = new Dimension(600, 400); // -- page size
		theEditor.setPreferredSize(pageSize);

		JScrollPane scroller = new JScrollPane(theEditor);
		String title = bundle.getString("help.frame.title"); //$NON-NLS-1$
		ActionListener exitActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent aev) {
				helpWindow.dispose();
				helpWindow = null;
			}
		};

		// put this on the editor
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the frame wherever focus is inside it, and
		// nulling the field stops close() from disposing it twice.
		theEditor.registerKeyboardAction(exitActionListener, "EXIT", escape,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		helpWindow = new JFrame(title);
		helpWindow.setResizable(true);
		helpWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		helpWindow.getContentPane().add(constructToolbar(),
				BorderLayout.NORTH);
		helpWindow.getContentPane().add(scroller, BorderLayout.CENTER);
		helpWindow.setIconImage(Util.getImageIcon("company_header.gif", this)
				.getImage());
		helpWindow.pack();
	}

	public void showHelp(Component parentComponent) {
		// Keeps one help window per handler, and reloads the bundle because the language may have
		// changed since construction.
		close();
		bundle = SCResourceBundle
				.getResourceBundle(ApplicationSettings.getLanguage());
		initGui();

		try {
			URL url = new URL(HELP_ROOT + DEFAULT_HELP_PAGE + "_"
					+ ApplicationSettings.getLanguage() + ".htm");
			// Bulgarian has no help page of its own here and falls back to the English file.
			if ("bg".equals(ApplicationSettings.getLanguage()))
				url = new URL(HELP_ROOT + DEFAULT_HELP_PAGE + "_" + "en"
						+ ".htm");
			theEditor.setPage(url);
			try { // -- set the font
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				StyleConstants.setFontFamily(attrs,
						new Font(ApplicationSettings.getFontGUI(),
								Font.PLAIN, 10).getFamily());
				HTMLDocument doc = (HTMLDocument) theEditor.getDocument();
				// setPage may load the document asynchronously; the pause gives it time to fill
				// before the font family is applied to its whole length. Any failure here, such as
				// a non-HTML document, only skips the font change.
				Thread.sleep(1000);
				doc.setParagraphAttributes(0, doc.getLength(), attrs, true);
			}
			catch (Exception e) {
			}
			putInHistory(url.toString());
			adjustDialog();
			helpWindow.setVisible(true);
			// putInHistory enabled Back, but the start page is entry 0, so both actions are reset.
			backAction.setEnabled(false); // --we're at the beginning
			forwardAction.setEnabled(false); // -- can't go on
		}
		catch (IOException e) {
			// Reached on a malformed URL or an unreadable page; the message and its single OK
			// button come from the localized bundle.
			JLabel messageLabel = new JLabel(
					bundle.getString("help.message.failed"));
			messageLabel.setFont(new Font(ApplicationSettings.getFontGUI(),
					messageLabel.getFont().getStyle(), messageLabel.getFont()
							.getSize()));
			Object[] buttons = { bundle.getString("msg.button.OK") };
			final JOptionPane optionPane = new JOptionPane(messageLabel,
					JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION,
					null, buttons, buttons[0]);
			final JDialog dialog = optionPane.createDialog(parentComponent,
					"Error");
			// Run after createDialog so every component inside the option pane gets the GUI font
			// family.
			recursivelySetFonts(optionPane, ApplicationSettings.getFontGUI());
			dialog.setVisible(true);
		}
	}

	/**
	 * Changes only the family, keeping each component's style and size. A component with no font
	 * is left alone, but its children are still visited.
	 */
	public void recursivelySetFonts(Component c, String fontName) {
		if (c.getFont() != null) {

			c.setFont(new Font(fontName, c.getFont().getStyle(), c.getFont()
					.getSize()));

		}

		if (c instanceof Container) {
			Container cont = (Container) c;
			int compCount = cont.getComponentCount();

			for (int i = 0; i < compCount; i++) {
				recursivelySetFonts(cont.getComponent(i), fontName);
			}
		}
	}

	public void close() {
		// Does nothing when no window is open.
		if (helpWindow != null) {
			helpWindow.dispose();
			helpWindow = null;
		}
	}

	private void adjustDialog() {
		// A null argument centres the frame on the screen.
		helpWindow.setLocationRelativeTo(null);
	}

	@SuppressWarnings("unused")
	private static Window getWindowParent(Component parent) {
		if (parent == null) {
			return JOptionPane.getFrameForComponent(parent);
		}
		if ((parent instanceof Frame) || (parent instanceof Dialog)) {
			return (Window) parent;
		}
		return getWindowParent(parent.getParent());
	}
}
