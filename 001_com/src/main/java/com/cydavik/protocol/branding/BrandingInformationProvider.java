/*
 * Loads, once at class initialization, the properties file named after the configured VENDOR value
 * and answers key lookups from it.
 */
package com.cydavik.protocol.branding;

import com.cydavik.protocol.util.Configuration;
import com.cydavik.protocol.util.Utils;

import java.io.IOException;
import java.util.Properties;

public class BrandingInformationProvider {

	private static final String VENDOR_PROPERTY_NAME = "VENDOR";	
	private static Properties properties;

	static {
		try {
			final String vendorName = Configuration.getProperty(VENDOR_PROPERTY_NAME);
			
			// Create the Properties object for the specific vendor
			properties = new Properties();
			// A null vendor name still concatenates, giving "null.properties".
			properties.load(Utils.getPropertiesInputStream(BrandingInformationProvider.class, vendorName + ".properties"));			
		} catch (IOException e) {
			// The failure is only printed; if the Properties object was already created, lookups
			// then return null.
			e.printStackTrace();
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}
}
