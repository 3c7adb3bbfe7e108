package com.sshtools.terminal.mindbright;

import javax.swing.JInternalFrame;

/**
 * Stand-in for the terminal window placed in an internal frame.
 */
public class TerminalWinInternal extends TerminalWin {

	public TerminalWinInternal(JInternalFrame frame) {
		super(frame);
	}
}
