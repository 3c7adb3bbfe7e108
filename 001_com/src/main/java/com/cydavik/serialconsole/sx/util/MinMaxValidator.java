/*
 * Checks that the trimmed text length of a text component lies in an inclusive range, with the
 * message and bounds taken from one constructor string. The string is split at the first "|" and
 * then at the first "-", so "Name required|1-20" gives message "Name required", min 1 and max 20.
 * Any other component type passes with null.
 */
package com.cydavik.serialconsole.sx.util;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * This is a generic min-max validator.
 * It requires input in following form :
 * "&lt;error message&gt;|&lt;min value&gt;-&lt;max value&gt;"
 * 
 */
public class MinMaxValidator extends ComponentValidator {
    private static final String SEPARATOR = "|";
    protected int min, max;
    
    public MinMaxValidator(String errMsg) {
        super(errMsg);
        
        int index = errMsg.indexOf(SEPARATOR);
        
        if (index < 0) {
            throw new IllegalArgumentException();
        } 
        
        // Replaces the whole string that the super constructor stored with only the message part.
        errorMessage = errMsg.substring(0, index);
        
        String range = errMsg.substring(index + 1);
        int separator = range.indexOf("-");
        try {
            min = Integer.parseInt(range.substring(0, separator));
            max = Integer.parseInt(range.substring(separator + 1));
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException();
        }
    }
 

    public String validate(JComponent component) {
        String ret = null;
        
        if(!(component instanceof JTextComponent)) 
            return ret;
        
        // the trimmed text length must lie within [min, max]
        JTextComponent tc = (JTextComponent) component;
        String strVal = tc.getText().trim();
        int tmpVal = strVal.length();
        if ((tmpVal >= min) && (tmpVal <= max)) {
            ret = null;
        }
        else {
            ret = super.validate(component);
        }
        
        return ret;
    }
}
