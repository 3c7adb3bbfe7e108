package com.cydavik.serialconsole.sx.ui;

/**
 * A window the serial console runs in (frame, internal frame): it holds the connection
 * properties the console was started with and closes the console.
 */
public interface AbstractSerialConsole {

    /**
     * Returns the connection property (SXhost, SXport, SXtarget, SXusername, SXpassword,
     * SXsessionID, SXsessionKey, SXproxymode, ConnectionId, HEARTBEAT, HELP_ROOT), null when not set.
     */
    public String getConnectionProperty(String key);

    /**
     * Closes the console: stops it and disposes of its window.
     */
    public void exit();
}
