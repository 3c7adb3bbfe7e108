package com.cydavik.serialconsole.sx.transport;

import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;

/**
 * Handler of the "sxp" scheme: makes the SXP transport for a serial console profile.
 */
public class SXPSchemeHandler implements SchemeHandler {

    public String getName() {
        return "sxp";
    }

    public ProfileTransport createProfileTransport(ResourceProfile profile) throws ProfileException {
        // The profile is not read here; connect reads it, and every call gets a new transport.
        return new SXPTransport();
    }
}
