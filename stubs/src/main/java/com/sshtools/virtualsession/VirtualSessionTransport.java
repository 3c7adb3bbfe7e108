package com.sshtools.virtualsession;

import com.sshtools.profile.ProfileTransport;

/**
 * Stand-in for the SSHTools terminal framework's transport of a virtual session.
 */
public interface VirtualSessionTransport extends ProfileTransport {
}
