package com.sshtools.terminal;

import com.sshtools.virtualsession.VirtualSessionManager;

/**
	 * A Terminal is a virtual session manager that provides a panel container
	 * that many virtual sessions can plug (or an embedded terminal
	 * component) into. 
	 * 
	 * @see TerminalComponent
	 */
	public interface Terminal extends VirtualSessionManager {
	
		/**
		 * @param component
		 * @param ringId 
		 * @param index
		 * @throws IllegalArgumentException 
		 */
		public void addTerminalComponent(TerminalComponent component, String ringId, int index) throws IllegalArgumentException;
		
		/**
		 * Get the number of rings (component that supply virtual sessions, such as tabs)
		 * 
		 * @return ring count
		 */
		public int getRingCount();
	
	}
