package com.cydavik.serialconsole.sx.ui.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/**
 * special version of PropertyResourceBundle which handles the properties, but
 * also maintains
 * {@link SCResourceBundle#MNEMONIC_FILE mnemonics
 * properties file}
 * 
 */
public class SCPropertyResourceBundle extends PropertyResourceBundle {

    /**
     * Multi-value string delimiter. If a property has more values then they
     * will be delimited by this string.
     */
    private static final String MULTY_VALUE_DELIMITER = "&&";

    /**
     * Mnemonic properties bundle.
     */
    private PropertyResourceBundle mnemonicBundle;

    /**
     * Constructor without mnemonics.
     * 
     * @param resourceInputStream input stream for resource properties
     * @throws IOException in case of IO problems
     */
    public SCPropertyResourceBundle(InputStream resourceInputStream)
            throws IOException {
        super(resourceInputStream);
    }

    /**
     * Constructor.
     * 
     * @param resourceInputStream input stream for resource properties
     * @param mnemonicInputStream input stream for resource mnemonics
     * @throws IOException in case of IO problems
     */
    public SCPropertyResourceBundle(InputStream resourceInputStream,
            InputStream mnemonicInputStream) throws IOException {
        super(resourceInputStream);
        // Only this constructor sets mnemonicBundle. Bundles built with the other one throw from
        // getMnemonic.
        mnemonicBundle = new PropertyResourceBundle(mnemonicInputStream);
    }

    /**
     * Get a string which can have multiple values. In case of multy value
     * property these are delimited by
     * {@link SCPropertyResourceBundle#MULTY_VALUE_DELIMITER}
     * 
     * @param key resource key
     * @return values for the specified key (all properties for the same key)
     */
    public String[] getMultyValue(String key) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key rather than
        // returning null, so the null branch below applies only if the stored value itself is
        // null.
        String value = getString(key);
        String values[] = null;
        if (value != null) {
            // StringTokenizer treats each character of "&&" as a delimiter and skips empty tokens.
            // "a&&b" gives {"a","b"}, and a single "&" splits too.
            StringTokenizer st = new StringTokenizer(value,
                    MULTY_VALUE_DELIMITER);
            int size = st.countTokens();
            if (size > 0) {
                values = new String[size];
                int i = 0;
                while (st.hasMoreTokens()) {
                    values[i] = st.nextToken();
                    i++;
                }
            } else {
                // No tokens means the value held only delimiters or was empty. The raw value is
                // then returned as a one-element array.
                values = new String[1];
                values[0] = value;
            }
        }
        return values;
    }

    /**
     * Get the mnemonic as single character.
     * 
     * @param key resource key for the mnemonic string (as single char)
     * @return the mnemonic as single char
     */
    public char getMnemonic(String key) {
        if (mnemonicBundle == null) {
            throw new IllegalStateException(
                    "Mnemonic bundle is not initialized");
        }
        String mnemString = mnemonicBundle.getString(key);
        // The value must be exactly one character; an empty or longer string is rejected.
        if (mnemString.length() != 1) {
            throw new IllegalArgumentException(
                    "Mnemonic key must be one char");
        }
        return mnemString.charAt(0);
    }
}
