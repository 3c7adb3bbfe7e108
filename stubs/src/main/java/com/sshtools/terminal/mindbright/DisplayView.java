package com.sshtools.terminal.mindbright;

import java.awt.Component;

/**
 * Stand-in for the terminal window's display view: the component the character grid is painted
 * on.
 */
public interface DisplayView {

	public void repaint();

	public void requestFocus();

	public Component getAWTComponent();

	public void setFont(String name, int size);

	public void setLineSpaceDelta(int delta);
}
