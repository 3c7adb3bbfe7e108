package com.sshtools.terminal.mindbright;

import javax.swing.JFrame;

/**
 * Stand-in for the terminal window placed in a frame.
 */
public class CustomTerminalWin extends TerminalWin {

	public CustomTerminalWin(JFrame frame) {
		super(frame);
	}
}
