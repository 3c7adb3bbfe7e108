package com.cydavik.serialconsole.sx.ui.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serial console resource bundle. For convenience it returns always the same
 * instance and keeps it on static.
 * 
 */
public class SCResourceBundle {

    /**
     * The only instance of the resource bundle.
     */
    private static SCPropertyResourceBundle propertyResourceBundle = null;

    /**
     * Language of the currently loaded bundle.
     */
    private static String language = "";

    /**
     * Default prefix for the resource file.
     */
    private static final String RESOURCE_FILE = "ApplicationResources";

    /**
     * Default name for the mnemonic properties file.
     */
    private static final String MNEMONIC_FILE = "mnemonics.properties";

    /**
     * Get localized resource bundle.
     * 
     * @param language language
     * @return localized resource bundle
     * @throws IllegalArgumentException if the method is invoked with null or
     *         empty language
     */
    public static synchronized SCPropertyResourceBundle getResourceBundle(
            String language) {
        // Null and empty are rejected because the language becomes part of the resource file
        // names.
        if (language == null || "".equals(language)) {
            throw new IllegalArgumentException();
        }
        // The language is compared with != on identity, not equals, so an equal string from
        // another source forces a reload. The static field is written before loading, so after a
        // failed load a later call with the same String object skips the reload.
        if (propertyResourceBundle == null
                || (propertyResourceBundle != null && language != SCResourceBundle.language)) {
            // create it for the first time or for another language
            try {
                SCResourceBundle.language = language;
                // Both files are required: with the language "de" they are
                // ApplicationResources_de.properties and mnemonics.properties.de. If either is
                // missing the exception is only printed, and the previous bundle, or null on the
                // first call, is returned.
                InputStream inRes = SCResourceBundle
                        .getResourceInputStream(SCResourceBundle.class,
                                RESOURCE_FILE + "_" + language + ".properties");
                InputStream inMnem = SCResourceBundle.getResourceInputStream(
                        SCResourceBundle.class, MNEMONIC_FILE + "."
                                + language);
                propertyResourceBundle = new SCPropertyResourceBundle(inRes,
                        inMnem);
                SCResourceBundle.language = language;
            } catch (Exception e) {
                // Thrown when a resource is missing.
                e.printStackTrace();
            }
        }
        return propertyResourceBundle;
    }

    /**
     * Get input stream for a specified class from a resource file.
     * 
     * @param cls java class
     * @param fileName file name to load
     * @return input stream for the specified class
     * @throws IOException in case the source cannot be located
     */
    public static InputStream getResourceInputStream(Class cls,
            String fileName) throws IOException {
        // Turns the null that getResourceAsStream gives for a missing resource into an
        // IOException, so callers need no null check.
        InputStream in = cls.getResourceAsStream(fileName);
        if (in == null) {
            throw new IOException("The resource " + fileName
                    + " couldn't be found");
        }
        return in;
    }

}
