package com.sshtools.virtualsession;

import com.sshtools.profile.ProfileTransport;

/**
 * Stand-in for the SSHTools terminal framework's virtual session (not available from any
 * registry): one connection shown in a session manager.
 */
public interface VirtualSession {

	public void init(VirtualSessionManager manager);

	public void connect(ProfileTransport transport);

	public void disconnect(boolean fireEvents);

	public boolean isConnected();

	public String getTitle();

	public void addVirtualSessionListener(VirtualSessionListener l);

	public void removeVirtualSessionListener(VirtualSessionListener l);
}
