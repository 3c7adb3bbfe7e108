/*
 * Keeps text as a list of fixed-width char arrays whose last rows entries are the screen and the
 * rest scroll-back, trimmed from the front once more than save-lines lines lie before the screen.
 * write decodes bytes with the encoding property, then feeds each character to a state machine
 * under the object's lock, which either places it at the cursor or collects an escape sequence
 * until its final byte; the scroll bar update and repaint follow on the Swing thread. Keys become
 * byte strings or characters sent to every input listener. Selection uses absolute line indexes,
 * so trimming the scroll-back shifts it down by one line each time. The view paints the rows
 * starting at the scroll bar value under the same lock.
 */
package com.sshtools.terminal.mindbright;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the terminal window of the SSHTools terminal framework: a plain character-grid
 * terminal. It shows printable characters and handles CR, LF, BS, TAB and the VT100 cursor-move
 * (CSI A, B, C, D, H, f) and erase (CSI J, K) sequences; other escape sequences are read and
 * dropped. It keeps a scroll-back of "save-lines" lines, draws a block or line cursor, selects
 * with the mouse or selectAll, and turns typed keys into bytes for its input listeners.
 * Properties: geometry ("80x24"), save-lines, encoding, fg-color/bg-color/cursor-color ("r,g,b"),
 * cursor-style (block/line), backspace-send (del/bs), delete-send (erase/del), copy-crnl,
 * term-type.
 */
public class TerminalWin implements ITerminal {

	private static final char ESC = 27;

	private Properties props = new Properties();
	private Vector listeners = new Vector();
	private GlobalClipboard clipboard;
	private int ignoredKey = -1;

	private int cols = 80, rows = 24, saveLines = 1000;
	/** All lines: the scroll-back, then the screen (the last rows lines). */
	private ArrayList lines = new ArrayList();
	private int curRow, curCol;
	private boolean wrapPending;

	private int state; // 0 text, 1 after ESC, 2 in CSI, 3 in OSC
	private StringBuffer csi = new StringBuffer();

	/** Selection as absolute line / column, start inclusive, end exclusive. */
	private int selStartLine = -1, selStartCol, selEndLine, selEndCol;

	private Color fg = Color.white, bg = Color.black, cursorColor = Color.white;
	private View view = new View();
	private JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	private JPanel panel = new JPanel(new BorderLayout());

	public TerminalWin(Container owner) {
		props.setProperty("encoding", "UTF-8");
		props.setProperty("backspace-send", "bs");
		props.setProperty("delete-send", "del");
		props.setProperty("cursor-style", "block");
		props.setProperty("copy-crnl", "false");
		for (int i = 0; i < rows; i++)
			lines.add(blank());
		panel.add(view, BorderLayout.CENTER);
		panel.add(scrollBar, BorderLayout.EAST);
		scrollBar.addAdjustmentListener(e -> view.repaint());
		updateScrollBar(true);
	}

	// ---- ITerminal ----

	public void addInputListener(TerminalInputListener listener) {
		listeners.addElement(listener);
	}

	public void setClipboard(GlobalClipboard clipboard) {
		this.clipboard = clipboard;
	}

	public DisplayView getDisplay() {
		return view;
	}

	public Container getPanelWithScrollbar() {
		return panel;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	public void setProperty(String key, String value) {
		if (value == null)
			return;
		props.setProperty(key, value);
		if ("geometry".equals(key)) {
			int x = value.indexOf('x');
			resize(Integer.parseInt(value.substring(0, x).trim()), Integer.parseInt(value.substring(x + 1).trim()));
		} else if ("save-lines".equals(key)) {
			saveLines = Integer.parseInt(value.trim());
		} else if ("fg-color".equals(key)) {
			fg = color(value);
		} else if ("bg-color".equals(key)) {
			bg = color(value);
		} else if ("cursor-color".equals(key)) {
			cursorColor = color(value);
		} else if ("term-type".equals(key)) {
			for (int i = 0; i < listeners.size(); i++)
				((TerminalInputListener) listeners.elementAt(i)).signalTermTypeChanged(value);
		}
		view.repaint();
	}

	public void write(byte[] b, int off, int len) {
		try {
			write(new String(b, off, len, props.getProperty("encoding")));
		} catch (UnsupportedEncodingException e) {
			write(new String(b, off, len));
		}
	}

	public void write(String s) {
		synchronized (this) {
			for (int i = 0; i < s.length(); i++)
				put(s.charAt(i));
		}
		SwingUtilities.invokeLater(() -> {
			updateScrollBar(true);
			view.repaint();
		});
	}

	public void setIgnoredKey(int keyCode) {
		ignoredKey = keyCode;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == ignoredKey && ignoredKey != 0)
			return;
		String seq = null;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP: seq = ESC + "[A"; break;
		case KeyEvent.VK_DOWN: seq = ESC + "[B"; break;
		case KeyEvent.VK_RIGHT: seq = ESC + "[C"; break;
		case KeyEvent.VK_LEFT: seq = ESC + "[D"; break;
		case KeyEvent.VK_HOME: seq = ESC + "[1~"; break;
		case KeyEvent.VK_INSERT: seq = ESC + "[2~"; break;
		case KeyEvent.VK_END: seq = ESC + "[4~"; break;
		case KeyEvent.VK_PAGE_UP: seq = ESC + "[5~"; break;
		case KeyEvent.VK_PAGE_DOWN: seq = ESC + "[6~"; break;
		case KeyEvent.VK_F1: seq = ESC + "OP"; break;
		case KeyEvent.VK_F2: seq = ESC + "OQ"; break;
		case KeyEvent.VK_F3: seq = ESC + "OR"; break;
		case KeyEvent.VK_F4: seq = ESC + "OS"; break;
		case KeyEvent.VK_ENTER: seq = "\r"; break;
		case KeyEvent.VK_TAB: seq = "\t"; break;
		case KeyEvent.VK_ESCAPE: seq = String.valueOf(ESC); break;
		case KeyEvent.VK_BACK_SPACE:
			seq = "del".equals(props.getProperty("backspace-send")) ? "\u007f" : "\b";
			break;
		case KeyEvent.VK_DELETE:
			seq = "erase".equals(props.getProperty("delete-send")) ? ESC + "[3~" : "\u007f";
			break;
		}
		if (seq != null) {
			e.consume();
			send(seq.getBytes());
		}
	}

	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Keys sent by keyPressed above also come here as characters.
		if (c == KeyEvent.CHAR_UNDEFINED || c == '\b' || c == '\n' || c == '\r' || c == '\t'
				|| c == ESC || c == 127)
			return;
		if ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) != 0 && c >= 32)
			return;
		for (int i = 0; i < listeners.size(); i++)
			((TerminalInputListener) listeners.elementAt(i)).typedChar(c);
		clearSelection();
	}

	public synchronized String getSelection() {
		if (selStartLine < 0)
			return null;
		String nl = "true".equals(props.getProperty("copy-crnl")) ? "\r\n" : "\n";
		StringBuffer sb = new StringBuffer();
		for (int l = selStartLine; l <= selEndLine && l < lines.size(); l++) {
			char[] line = (char[]) lines.get(l);
			int from = l == selStartLine ? Math.min(selStartCol, line.length) : 0;
			int to = l == selEndLine ? Math.min(selEndCol, line.length) : line.length;
			String part = to > from ? new String(line, from, to - from) : "";
			if (l < selEndLine || to == line.length)
				part = part.replaceAll(" +$", "");
			sb.append(part);
			if (l < selEndLine)
				sb.append(nl);
		}
		return sb.toString();
	}

	public synchronized void selectAll() {
		selStartLine = 0;
		selStartCol = 0;
		// everything written so far: up to the cursor
		selEndLine = screenTop() + curRow;
		selEndCol = wrapPending ? cols : curCol;
		view.repaint();
	}

	public synchronized void clearSelection() {
		selStartLine = -1;
		view.repaint();
	}

	public void doCopy() {
		String s = getSelection();
		if (s != null && clipboard != null)
			clipboard.setSelection(s);
	}

	public void doPaste() {
		String s = clipboard == null ? null : clipboard.getSelection();
		if (s == null)
			return;
		try {
			send(s.getBytes(props.getProperty("encoding")));
		} catch (UnsupportedEncodingException e) {
			send(s.getBytes());
		}
	}

	// ---- screen ----

	private void send(byte[] data) {
		for (int i = 0; i < listeners.size(); i++)
			((TerminalInputListener) listeners.elementAt(i)).sendBytes(data);
	}

	private char[] blank() {
		char[] line = new char[cols];
		java.util.Arrays.fill(line, ' ');
		return line;
	}

	private int screenTop() {
		return lines.size() - rows;
	}

	private char[] line(int row) {
		return (char[]) lines.get(screenTop() + row);
	}

	private void put(char c) {
		switch (state) {
		case 1:
			state = c == '[' ? 2 : c == ']' ? 3 : 0;
			csi.setLength(0);
			return;
		case 2:
			if (c >= 0x40 && c <= 0x7e) {
				state = 0;
				csi(c, csi.toString());
			} else {
				csi.append(c);
			}
			return;
		case 3:
			if (c == 7 || c == ESC)
				state = c == ESC ? 1 : 0;
			return;
		}
		switch (c) {
		case ESC: state = 1; break;
		case '\r': curCol = 0; wrapPending = false; break;
		case '\n': case 11: case 12: lineFeed(); break;
		case '\b':
			if (curCol > 0)
				curCol--;
			wrapPending = false;
			break;
		case '\t': curCol = Math.min(cols - 1, (curCol / 8 + 1) * 8); break;
		default:
			if (c < 32 || c == 127)
				return;
			if (wrapPending) {
				curCol = 0;
				lineFeed();
			}
			line(curRow)[curCol] = c;
			if (curCol == cols - 1)
				wrapPending = true;
			else
				curCol++;
		}
	}

	private void lineFeed() {
		wrapPending = false;
		if (curRow < rows - 1) {
			curRow++;
			return;
		}
		lines.add(blank());
		if (screenTop() > saveLines) {
			lines.remove(0);
			if (selStartLine >= 0 && --selStartLine < 0)
				selStartLine = -1;
			selEndLine--;
		}
	}

	private void csi(char cmd, String params) {
		if (params.startsWith("?") || params.startsWith(">"))
			return;
		String[] p = params.split(";", -1);
		int n = param(p, 0, 1);
		wrapPending = false;
		switch (cmd) {
		case 'A': curRow = Math.max(0, curRow - Math.max(1, n)); break;
		case 'B': curRow = Math.min(rows - 1, curRow + Math.max(1, n)); break;
		case 'C': curCol = Math.min(cols - 1, curCol + Math.max(1, n)); break;
		case 'D': curCol = Math.max(0, curCol - Math.max(1, n)); break;
		case 'H': case 'f':
			curRow = Math.max(0, Math.min(rows - 1, n - 1));
			curCol = Math.max(0, Math.min(cols - 1, param(p, 1, 1) - 1));
			break;
		case 'J': {
			int mode = param(p, 0, 0);
			for (int r = 0; r < rows; r++) {
				if (mode == 2 || (mode == 0 && r > curRow) || (mode == 1 && r < curRow))
					java.util.Arrays.fill(line(r), ' ');
			}
			if (mode != 2)
				eraseLine(mode);
			break;
		}
		case 'K': eraseLine(param(p, 0, 0)); break;
		}
	}

	private void eraseLine(int mode) {
		char[] l = line(curRow);
		int from = mode == 0 ? curCol : 0;
		int to = mode == 1 ? curCol + 1 : cols;
		java.util.Arrays.fill(l, from, Math.min(to, cols), ' ');
	}

	private static int param(String[] p, int i, int def) {
		try {
			return i < p.length && p[i].length() > 0 ? Integer.parseInt(p[i]) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private synchronized void resize(int newCols, int newRows) {
		if (newCols <= 0 || newRows <= 0)
			return;
		int cursorLine = screenTop() + curRow;
		for (int i = 0; i < lines.size(); i++) {
			char[] old = (char[]) lines.get(i);
			char[] l = new char[newCols];
			java.util.Arrays.fill(l, ' ');
			System.arraycopy(old, 0, l, 0, Math.min(old.length, newCols));
			lines.set(i, l);
		}
		cols = newCols;
		rows = newRows;
		while (lines.size() < rows)
			lines.add(blank());
		curRow = Math.max(0, Math.min(rows - 1, cursorLine - screenTop()));
		curCol = Math.min(curCol, cols - 1);
		for (int i = 0; i < listeners.size(); i++)
			((TerminalInputListener) listeners.elementAt(i)).signalWindowChanged(rows, cols, 0, 0);
		view.revalidate();
		SwingUtilities.invokeLater(() -> updateScrollBar(true));
	}

	private synchronized void updateScrollBar(boolean toBottom) {
		boolean atBottom = scrollBar.getValue() + scrollBar.getVisibleAmount() >= scrollBar.getMaximum();
		scrollBar.setValues(toBottom && atBottom ? screenTop() : Math.min(scrollBar.getValue(), screenTop()), rows, 0, lines.size());
	}

	private static Color color(String rgb) {
		String[] c = rgb.split(",");
		return new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
	}

	/** The component the grid is painted on; it passes keys and mouse selection on. */
	class View extends JComponent implements DisplayView {
		private int lineSpaceDelta;
		private int pressLine, pressCol;

		View() {
			setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
			setFocusable(true);
			setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
			setFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.<AWTKeyStroke>emptySet());
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (isEnabled())
						TerminalWin.this.keyPressed(e);
				}

				public void keyTyped(KeyEvent e) {
					if (isEnabled())
						TerminalWin.this.keyTyped(e);
				}
			});
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					requestFocusInWindow();
					pressLine = lineAt(e.getY());
					pressCol = colAt(e.getX());
					clearSelection();
				}

				public void mouseDragged(MouseEvent e) {
					int l = lineAt(e.getY()), c = colAt(e.getX());
					synchronized (TerminalWin.this) {
						boolean forward = l > pressLine || (l == pressLine && c >= pressCol);
						selStartLine = forward ? pressLine : l;
						selStartCol = forward ? pressCol : c;
						selEndLine = forward ? l : pressLine;
						selEndCol = forward ? c : pressCol;
					}
					repaint();
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private int lineAt(int y) {
			return Math.max(0, Math.min(lines.size() - 1, scrollBar.getValue() + y / charHeight()));
		}

		private int colAt(int x) {
			return Math.max(0, Math.min(cols, (x + charWidth() / 2) / charWidth()));
		}

		private int charWidth() {
			return Math.max(1, getFontMetrics(getFont()).charWidth('M'));
		}

		private int charHeight() {
			return Math.max(1, getFontMetrics(getFont()).getHeight() + lineSpaceDelta);
		}

		public Dimension getPreferredSize() {
			return new Dimension(cols * charWidth(), rows * charHeight());
		}

		public Component getAWTComponent() {
			return this;
		}

		public void setFont(String name, int size) {
			setFont(new Font(name, Font.PLAIN, size));
			revalidate();
			repaint();
		}

		public void setLineSpaceDelta(int delta) {
			lineSpaceDelta = delta;
			revalidate();
			repaint();
		}

		protected void paintComponent(Graphics g) {
			FontMetrics fm = g.getFontMetrics(getFont());
			int cw = charWidth(), ch = charHeight();
			g.setColor(bg);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(getFont());
			synchronized (TerminalWin.this) {
				int top = Math.min(scrollBar.getValue(), screenTop());
				for (int r = 0; r < rows && top + r < lines.size(); r++) {
					int l = top + r;
					char[] line = (char[]) lines.get(l);
					int y = r * ch;
					if (selStartLine >= 0 && l >= selStartLine && l <= selEndLine) {
						int from = l == selStartLine ? selStartCol : 0;
						int to = l == selEndLine ? selEndCol : cols;
						g.setColor(fg);
						g.fillRect(from * cw, y, Math.max(0, to - from) * cw, ch);
					}
					for (int c = 0; c < line.length; c++) {
						boolean selected = selStartLine >= 0 && (l > selStartLine || (l == selStartLine && c >= selStartCol))
								&& (l < selEndLine || (l == selEndLine && c < selEndCol));
						boolean cursor = l == screenTop() + curRow && c == curCol;
						if (cursor && "block".equals(props.getProperty("cursor-style"))) {
							g.setColor(cursorColor);
							g.fillRect(c * cw, y, cw, ch);
							g.setColor(bg);
						} else {
							if (cursor) {
								g.setColor(cursorColor);
								g.fillRect(c * cw, y + ch - 2, cw, 2);
							}
							g.setColor(selected ? bg : fg);
						}
						if (line[c] != ' ')
							g.drawChars(line, c, 1, c * cw, y + fm.getAscent());
					}
				}
			}
		}
	}
}
