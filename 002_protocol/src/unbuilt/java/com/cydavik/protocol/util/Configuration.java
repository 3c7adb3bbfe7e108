package com.cydavik.protocol.util;

import java.io.IOException;
import java.util.Properties;

public class Configuration {

    /**
     * Read once in the static initializer; a read failure only prints a stack trace, leaving the
     * property set empty so every lookup returns null.
     */
    private static final String CONFIGURATION_PROPERTIES_FILE = "rp_configuration.properties";
    
    private static Properties configurationProperties = null;
    
    static {
        try {
            configurationProperties = new Properties();
            configurationProperties.load(Utils.getPropertiesInputStream(
                    Configuration.class, CONFIGURATION_PROPERTIES_FILE));
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for a key that is absent from the loaded file.
     */
    public static String getProperty(String key) {
        return configurationProperties.getProperty(key);
    }
    
    /** Workaround switch for the CSC SSL encryption mode (disabled).
     */
    public static final boolean CSC_FIX_BOGUS_SSL_ENCRYPTION_MODE = false;
    
    /**
     * Milliseconds to wait for RDM command response.
     */
    public static final int RDM_DEFAULT_WAIT_FOR_CMD_RESPONSE = 90000;


    /** Workaround switch for a 'signature size' field value in the RADIUS packet
     * that does not define the key size correctly.
     */
    public static final boolean TRSP_FIX_BOGUS_RADIUS_PACKET_SIZE = true;

    /** Milliseconds to wait for the serial tcp connection to become connected. */
    public static final int TRSP_DEFAULT_WAIT_FOR_SERIAL_CONNECT = 10000;

    
    /** start video tcp connection, wait until connected. */
    public static final int TRSP_DEFAULT_WAIT_FOR_VIDEO_CONNECT = 10000;
    
    /* Test environment values: server address/port, username/password and KVM portal/port */
    public static final String TEST_DEVICE_HOST = "10.0.0.207";
    public static final int TEST_DEVICE_PORT = 5000;
    public static final String TEST_USER = "admin";
    public static final String TEST_PASS = "<password>";
    public static final String TEST_KVM_PORTAL = "FG0_000D5D004124";
    public static final String TEST_KVM_PORT = "P_HK2e9001_0";
    

}
