package com.cydavik.protocol.resources;

import com.cydavik.protocol.csc.DeviceInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* Resource bundle class. Provides functionality to retrieve the description of RDM and RFP exceptions from appropriate
* resource bundles. Implements device-type based resource retrieval.
*/

public class RPResourceBundle {

    private static final String RP_RESOURCE_FILE_PREFIX = "com.cydavik.protocol.resources.rp_resources";
    private static final String RP_RESOURCE_RDM_KEY_PREFIX = "error.rdmexception";
    private static final String RP_RESOURCE_RFP_KEY_PREFIX = "error.rfpexception";
    
    /**
     * When set, holds an inheritable per-thread locale: threads started later copy the locale of
     * their parent.
     */
    private static InheritableThreadLocal tl_Locale = null;
    private static Locale s_Locale = null;
    
    /**
     * CTOR. Defined as private in order to prevent instantiation. All methods are static.
     */
    private RPResourceBundle() throws IOException {
    }
    
    /**
     * Get resource bundle. Find the resource bundle that corresponds to the device type 
     * specified in the DeviceInfo object.
     * 
     * @param di the device information object.
     * @return the RDM resource bundle matching the device type, 
     * or <code>null</code> if the selected resource bundle is not available.
     */
    public static ResourceBundle getResourceBundle(DeviceInfo di) {
    	ResourceBundle resourceBundle = null;
        try {
            ResourceFileNameBuilder fnBuilder = new ResourceFileNameBuilder(di);
            String resourceFile = fnBuilder.getFileName();
            try {
                Locale currentLocale = getCurrentLocale();
                if (currentLocale != null) {
                    // With no locale set, the JVM default locale is used by getBundle.
                    resourceBundle = ResourceBundle.getBundle(resourceFile, currentLocale);
                } else {
                    resourceBundle = ResourceBundle.getBundle(resourceFile);
                }

            } catch (MissingResourceException mre) {}
            
        } catch (Exception ex) {
        }
        return resourceBundle;
    }


    /**
     * Gets the generic error description for the given prefix, formatted with the error code.
     *
     * @return the description, or <code>null</code> if the key is missing
     */
    public static String getDefaultErrorDescription(ResourceBundle bundle, String prefix, String errorCode) {
        // The prefix key alone names a pattern whose {0} is filled with the error code.
        try {
            String text = bundle.getString(prefix);
            return MessageFormat.format(text, errorCode);
        } catch (MissingResourceException ex) {
            return null;
        }
    }
    
    public static String getErrorDescription(ResourceBundle bundle, String prefix, String errorCode, Object[] params) {
        try {
            // The key is the prefix followed directly by the code, e.g. "error.rdmexception" +
            // "42" gives "error.rdmexception42".
            String text = bundle.getString(prefix + errorCode);
            
            // With no params the text is returned as stored, so quote marks and placeholders are
            // not processed by MessageFormat.
            if (params == null) {
            	return text;
            }
            return MessageFormat.format(text, params);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * Looks up the RDM message for errorCode in the device bundle, then in the generic bundle,
     * then falls back to the generic prefix message.
     */
    public static String getRDMErrorDescription(DeviceInfo di, String errorCode, Object[] params) {
        ResourceBundle bundle = getResourceBundle(di);
        String result = null;
        if (bundle != null) {
            result = getErrorDescription(bundle, RP_RESOURCE_RDM_KEY_PREFIX, errorCode, params);
        }
        // Retries with null only if a DeviceInfo was given; with null the first lookup already
        // used the generic bundle.
        if ((result == null) && (di != null)) {
            bundle = getResourceBundle(null);
            if (bundle != null) {
                result = getErrorDescription(bundle, RP_RESOURCE_RDM_KEY_PREFIX, errorCode, params);
            }
        }
        // bundle may be null here, so getDefaultErrorDescription can throw NullPointerException,
        // which its catch does not handle.
        if (result == null) {
            result = getDefaultErrorDescription(bundle, RP_RESOURCE_RDM_KEY_PREFIX, errorCode);
        }
        return result;
    }
    
    /**
     * Same fallback order as getRDMErrorDescription, for RFP keys.
     */
    public static String getRFPErrorDescription(DeviceInfo di, String errorCode, Object[] params) {
        ResourceBundle bundle = getResourceBundle(di);
        String result = null;
        if (bundle != null) {
            result = getErrorDescription(bundle, RP_RESOURCE_RFP_KEY_PREFIX, errorCode, params);
        }
        if ((result == null) && (di != null)) {
            bundle = getResourceBundle(null);
            if (bundle != null) {
                result = getErrorDescription(bundle, RP_RESOURCE_RFP_KEY_PREFIX, errorCode, params);
            }
        }
        if (result == null) {
            result = getDefaultErrorDescription(bundle, RP_RESOURCE_RFP_KEY_PREFIX, errorCode);
        }
        return result;
    }
    
    public static Locale getCurrentLocale() {
        Locale result;
        if (tl_Locale != null) {
            result = (Locale)tl_Locale.get();
        } else {
            result = s_Locale;
        }
        return result;
    }

    /**
     * Switching modes clears the other store, so getCurrentLocale reads only one of them. In
     * concurrent mode the locale is set only for the calling thread and the threads it starts
     * later.
     */
    public static void setCurrentLocale(Locale l, boolean isConccurentEnvironment) {
        if (isConccurentEnvironment) {
            if (tl_Locale == null) {
                tl_Locale = new InheritableThreadLocal();
            }
            tl_Locale.set(l);
            s_Locale = null;
        } else {
            tl_Locale = null;
            s_Locale = l;
        }
    }

    /**
     * Class ResourceFileNameBuilder. Builds the RDM resource file name for the current device
     * based on the given device information.
     */
    public static class ResourceFileNameBuilder {

        /** The di - device information. */
        private DeviceInfo deviceInfo;
        
        /**
         * CTOR
         * @param di the device information
         */
        public ResourceFileNameBuilder(DeviceInfo di) {
            deviceInfo = di;
        }
        
        /**
         * Return the file name without the extension, based on the RDM resource file name
         * prefix, and on the product name (or type) of the device.
         * @return the file name without the extension.
         */
        protected String getFileName() {
            StringBuffer resourceFile = new StringBuffer(RP_RESOURCE_FILE_PREFIX);
            if (deviceInfo != null) {         
                String s = deviceInfo.getProductName();
                // An empty or blank product name falls back to the device type.
                if (s == null || "".equals(s.trim())) {
                    s = deviceInfo.getType();
                }
                if (s != null && (!"".equals(s.trim()))) {
                    // an underscore separates the device name from the prefix
                    resourceFile.append("_").append(filterInvalidFilenameCharacters(s.toLowerCase()));
                }
            }
            return resourceFile.toString();
        }
        
        /**
         * Remove minus characters and replace spaces with underscores in the source string.
         * @param s the source string to filter.
         */
        private String filterInvalidFilenameCharacters(String s) {
            StringBuffer sb = new StringBuffer(s);
            // Scans from the end so that deleting a character does not move the ones still to be
            // checked.
            for (int i = sb.length() - 1; i >= 0; i--) {
                char ch = sb.charAt(i);
                if (ch == '-') {
                    sb.deleteCharAt(i);
                } else if (ch == ' ') {
                    sb.setCharAt(i, '_');
                }
            }
            return sb.toString();
        }
        
        /**
         * Gets the device information.
         * 
         * @return the device information
         */
        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        /**
         * Sets the device information.
         *
         * @param deviceInfo the new device information
         */
        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
        
    } // end ResourceFileNameBuilder
    
}// end RPResourceBundle
