/*
 * TerminalWin implements all these; write takes raw bytes or an already decoded string.
 */
package com.sshtools.terminal.mindbright;

import java.awt.Container;
import java.awt.event.KeyEvent;

/**
 * Stand-in for the terminal window interface: output written to the screen, properties,
 * keyboard, selection and clipboard.
 */
public interface ITerminal {

	public void addInputListener(TerminalInputListener listener);

	public void setClipboard(GlobalClipboard clipboard);

	public DisplayView getDisplay();

	public Container getPanelWithScrollbar();

	public String getProperty(String key);

	public void setProperty(String key, String value);

	public void write(byte[] b, int off, int len);

	public void write(String s);

	public void keyPressed(KeyEvent e);

	public void keyTyped(KeyEvent e);

	public void setIgnoredKey(int keyCode);

	public String getSelection();

	public void selectAll();

	public void clearSelection();

	public void doCopy();

	public void doPaste();
}
