package com.sshtools.terminal.mindbright;

/**
 * Stand-in for the terminal window's input listener: receives what the user types or pastes and
 * the window's size and type changes.
 */
public interface TerminalInputListener {

	public void typedChar(char c);

	public void typedChar(byte[] data);

	public void sendBytes(byte[] data);

	public void sendBreak();

	public void signalTermTypeChanged(String termType);

	public void signalWindowChanged(int rows, int cols, int height, int width);
}
