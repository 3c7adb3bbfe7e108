package com.sshtools.profile;

/**
 * Stand-in for the SSHTools terminal framework's scheme handler: makes the transport for the
 * URIs of one scheme.
 */
public interface SchemeHandler {

	public String getName();

	public ProfileTransport createProfileTransport(ResourceProfile profile) throws ProfileException;
}
