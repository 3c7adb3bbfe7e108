package com.sshtools.virtualsession;

/**
 * Stand-in for the SSHTools terminal framework's session manager: a holder of virtual sessions.
 */
public interface VirtualSessionManager {

	public void addVirtualSession(VirtualSession session);
}
