package com.sshtools.terminal;

import java.awt.Component;

/**
 * A TerminalComponent is a component that is capable of holding terminal
 * sessions. A virtual session manager's first component is always the
 * Terminal itself.
 * 
 * @see Terminal
 */
public interface TerminalComponent {
	/**
	 * Initialize the component with a terminal display.
	 * 
	 * @param terminalDisplay
	 */
	public void init(Terminal terminalDisplay);

	/**
	 * get the terminal display for this component.
	 * 
	 * @return TerminalDisplay
	 */
	public Terminal getTerminalDisplay();

	/**
	 * Get the AWT component.
	 * 
	 * @return component
	 */
	public Component getComponent();
}
