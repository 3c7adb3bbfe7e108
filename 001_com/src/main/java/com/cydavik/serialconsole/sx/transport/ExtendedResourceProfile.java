package com.cydavik.serialconsole.sx.transport;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;

import java.util.Hashtable;

/**
 * Resource profile that also carries objects between the console and its transport: the
 * console puts RESPONSE_LISTENER and ERROR_HANDLER in, the transport puts COMMAND_PROCESSOR,
 * USER_INFO, PORT_NAME, BANNER and PORT_EMULATION back.
 */
public class ExtendedResourceProfile extends ResourceProfile {

    /**
     * Hashtable takes no null keys or values: a null key throws NullPointerException in put, get
     * and remove.
     */
    private Hashtable properties = new Hashtable();

    public ExtendedResourceProfile(URI uri) {
        super(uri);
    }

    /**
     * A null value removes the property.
     */
    public void putProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        }
        else {
            properties.put(key, value);
        }
    }

    /**
     * Null when the property was never put or was removed.
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }
}
