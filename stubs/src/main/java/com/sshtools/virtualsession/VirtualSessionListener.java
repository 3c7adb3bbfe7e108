package com.sshtools.virtualsession;

/**
 * Stand-in for the SSHTools terminal framework's session listener: connection state, title and
 * the data going each way.
 */
public interface VirtualSessionListener {

	public void titleChanged(VirtualSession session, String title);

	public void connected(VirtualSession session);

	public void disconnected(VirtualSession session);

	public void dataSent(VirtualSession session, byte[] buf, int len);

	public void dataReceived(VirtualSession session, byte[] buf, int len);
}
