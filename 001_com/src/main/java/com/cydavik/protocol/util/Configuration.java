/*
 * Holds fixed protocol and test constants, and reads rp_configuration.properties through Utils
 * once, when the class loads, into one shared Properties object. getProperty queries that object.
 * If load throws IOException, the stack trace is printed and the Properties stays empty, so every
 * lookup returns null.
 */
package com.cydavik.protocol.util;

import java.io.IOException;
import java.util.Properties;

public class Configuration {
	
	private final static String CONFIGURATION_PROPERTIES_FILE = "rp_configuration.properties"; 
	
	private static Properties configurationProperties;
	
	public static final boolean CSC_FIX_BOGUS_SSL_ENCRYPTION_MODE	= false;

	public static final int RDM_DEFAULT_WAIT_FOR_CMD_RESPONSE		= 90000;
	
	public static final boolean TRSP_FIX_BOGUS_RADIUS_PACKET_SIZE	= true;
	public static final int TRSP_DEFAULT_WAIT_FOR_SERIAL_CONNECT	= 10000;
	public static final int TRSP_DEFAULT_WAIT_FOR_VIDEO_CONNECT		= 10000;
	
	public static final String TEST_DEVICE_HOST						= "10.0.0.207";
	public static final int TEST_DEVICE_PORT						= 5000;
	public static final String TEST_USER							= "admin";
	public static final String TEST_PASS							= "TEST_PASSWORD_PLACEHOLDER";
	public static final String TEST_KVM_PORTAL						= "FG0_000D5D004124";
	public static final String TEST_KVM_PORT						= "P_HK2e9001_0";

	static {
    	try {
    		// The object is created before load runs, so it exists even when reading fails.
    		configurationProperties = new Properties();
    		configurationProperties.load(Utils.getPropertiesInputStream(Configuration.class, CONFIGURATION_PROPERTIES_FILE));
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Returns null when the key is absent or loading failed.
	 */
	public static String getProperty(String property)
    {
    	return configurationProperties.getProperty(property);
    }

}
