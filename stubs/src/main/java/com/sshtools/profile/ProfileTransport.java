package com.sshtools.profile;

import java.io.IOException;

/**
 * Stand-in for the SSHTools terminal framework's profile transport: the connection a resource
 * profile opens, with the members the serial console calls.
 */
public interface ProfileTransport {

	public void connect(ResourceProfile profile) throws ProfileException, AuthenticationException, IOException;

	public void disconnect() throws IOException;

	public boolean isConnected();

	public ResourceProfile getProfile();

	/**
	 * Information about the device at the other end, as the transport knows it.
	 */
	public Object getDeviceInfo();
}
