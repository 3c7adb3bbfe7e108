/*
 * Operations a terminal emulator exposes: writing text, forwarding key events, charset and
 * terminal type, screen and scrollback size, selection and clipboard, file sending, colors and
 * cursor style. It also exposes the panel, display and streams that connect it to a session.
 */
package com.sshtools.terminal;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ITerminalEmulation {
	public final static int EOL_DEFAULT = 0;
	public final static int EOL_CR_LF = 1;
	public final static int EOL_CR = 2;
	public final static String CURSOR_BLOCK = "block";
	public final static String CURSOR_LINE = "line";

	public void writeString(final String s) throws IOException;

	public String getCharsetName();

	public void setCharsetName(final String charsetName);

	public void setBackspaceSendsDel(boolean backspaceSendsDel);

	public void setDeleteSendsKey(String deleteSendsDel);

	public void setScreenSize(int columns, int rows, boolean report);

	public void setBufferSize(int bufferSize);


	/**
	 * The IVDUDisplay gives access to the drawn component, its font and the redraw calls.
	 */
	public IVDUDisplay getDisplay();

	public Container getPanelWithScrollbar();

	public OutputStream getTerminalOutputStream();

	public InputStream getTerminalInputStream();

	public void sendKeyStrokeTyped(KeyEvent evt);

	public void sendKeyStrokePressed(KeyEvent evt);


	public void setTerminalType(String terminalType);

	public void setCopyCRNL(String c);

	public String getSelection();

	public void doCopy();

	public void doPaste();

	public void selectAll();

	public void clearSelection();

	/**
	 * Progress and failure of the send are reported through listener.
	 */
	public void sendFile(final File source, final ISendDataListener listener);

	public void setIgnoredKey(int ignoredKey);

	public void setCursorColor(Color cursorColor);

	public void setBackgroundColor(Color backgroundColor);

	public void setForegroundColor(Color foregroundColor);

	public void setCursorStyle(String cursorStyle);

}
