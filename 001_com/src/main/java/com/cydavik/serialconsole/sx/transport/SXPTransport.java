/*
 * Opens an SXP session to one serial port of a device and exposes it as a terminal transport.
 * connect reads the port index from the URI path and the login settings from the profile's
 * application properties, then makes one of three driver connect calls. After that it hooks the
 * console's error handler and response listener, taken from the same profile, into the connection.
 * It then publishes the connection's command processor, user info, port name, banner and emulation
 * back into that profile. The stream getters use the connection that connect stored, so connect
 * has to succeed before they are called.
 */
package com.cydavik.serialconsole.sx.transport;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.sxp.Connection;
import com.cydavik.protocol.sxp.Driver;
import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.ResponseListener;
import com.cydavik.protocol.util.Logger;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.terminal.TerminalProtocolTranport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transport of a serial console session over SXP, for a URI "sxp://host port/target" where the
 * target is the port index. It logs in with SXusername/SXpassword, or with SXsessionID and
 * SXsessionKey (and ConnectionId when SXproxymode is "true"), and connects the console streams
 * of the port to the terminal.
 */
public class SXPTransport implements TerminalProtocolTranport {

    private static final Logger log = Logger.getLogger(SXPTransport.class.getName());

    /** Timeouts of the connect and of the login reads, in milliseconds. */
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 30000;

    /**
     * Set by connect; the console reads the published properties back from this same object.
     */
    private ExtendedResourceProfile profile;
    /**
     * Null until a connect succeeds; disconnect, isConnected and getDeviceInfo check for that, the
     * stream getters do not.
     */
    private Connection connection;

    /**
     * Logs in and selects the port. Protocol and I/O failures are given back as ProfileException
     * with the failure as its cause.
     */
    public void connect(ResourceProfile resourceProfile)
        throws ProfileException, AuthenticationException, IOException {
        // The cast means only an ExtendedResourceProfile can be connected; any other
        // ResourceProfile throws ClassCastException here.
        profile = (ExtendedResourceProfile) resourceProfile;
        URI uri = profile.getURI();
        int portIndex;
        try {
            // Integer.parseInt takes only an optional sign and digits, so "3" selects port 3 and
            // any other path text ends in the ProfileException below.
            portIndex = Integer.parseInt(uri.getPath());
        }
        catch (NumberFormatException e) {
            throw new ProfileException("Not a port index: " + uri.getPath());
        }
        // Boolean.valueOf gives true only for "true" in any case, so every other value, and a
        // missing one, leaves the heartbeat off.
        boolean heartbeat = Boolean.valueOf(profile.getApplicationProperty("HEARTBEAT", "false")).booleanValue();
        // A user name selects password login, with an empty password when none is set; without a
        // user name the session ID and key are used instead.
        String user = profile.getApplicationProperty("SXusername", null);

        try {
            Driver driver = (Driver) ProtocolDriverFactory.getSxpDriver();
            if (user != null) {
                connection = driver.connect(uri.getHost(), uri.getPort(), user,
                    profile.getApplicationProperty("SXpassword", ""),
                    portIndex, CONNECT_TIMEOUT, READ_TIMEOUT, heartbeat);
            }
            else if (Boolean.valueOf(profile.getApplicationProperty("SXproxymode", "false")).booleanValue()) {
                // Proxy mode is the only branch that also passes ConnectionId to the driver.
                connection = driver.connectReferral(uri.getHost(), uri.getPort(),
                    profile.getApplicationProperty("SXsessionID", null),
                    profile.getApplicationProperty("SXsessionKey", null),
                    portIndex, CONNECT_TIMEOUT, READ_TIMEOUT,
                    profile.getApplicationProperty("ConnectionId", null), heartbeat);
            }
            else {
                connection = driver.connectReferral(uri.getHost(), uri.getPort(),
                    profile.getApplicationProperty("SXsessionID", null),
                    profile.getApplicationProperty("SXsessionKey", null),
                    portIndex, CONNECT_TIMEOUT, READ_TIMEOUT, heartbeat);
            }
        }
        catch (IOException e) {
            // Logged at debug level only; the ProfileException carries the driver's message.
            log.debug("SXP connect failed", e);
            throw new ProfileException(e.getMessage(), e);
        }

        // Reached only after a connect succeeded; the casts fail if the console stored an object
        // of another type under these keys.
        connection.setErrorHandler((ErrorHandler) profile.getProperty("ERROR_HANDLER"));
        connection.addResponseListener((ResponseListener) profile.getProperty("RESPONSE_LISTENER"));

        // Published after the listeners are attached, so the console can read these keys once
        // connect returns; a null result from a getter removes the key, because putProperty treats
        // null as removal.
        profile.putProperty("COMMAND_PROCESSOR", connection.getCommandProcessor());
        profile.putProperty("USER_INFO", connection.getUserInfo());
        profile.putProperty("PORT_NAME", connection.getPortName());
        profile.putProperty("BANNER", connection.getBanner());
        profile.putProperty("PORT_EMULATION", connection.getInitialEmulationType());
    }

    /**
     * Does nothing when connect never succeeded.
     */
    public void disconnect() throws IOException {
        if (connection != null) {
            connection.close();
        }
    }

    public boolean isConnected() {
        // False before connect and after the connection reports it is closed.
        return connection != null && !connection.isClosed();
    }

    public ResourceProfile getProfile() {
        return profile;
    }

    /**
     * Null when no connection has been made.
     */
    public Object getDeviceInfo() {
        return connection != null ? connection.getDeviceInfo() : null;
    }

    public InputStream getInputStream() {
        return connection.getConsoleInput();
    }

    public OutputStream getOutputStream() {
        return connection.getConsoleOutput();
    }

    public InputStream getErrorInputStream() {
        return connection.getConsoleInput();
    }

    /**
     * The serial port has no window size to report.
     */
    public void setScreenSize(int w, int h) {
    }

    public int getDefaultEOL() {
        return 0;
    }
}
