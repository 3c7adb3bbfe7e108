/*
 * Checks that a text component's text parses as an int within the min and max read by the
 * inherited constructor, and returns the message otherwise.
 */
package com.cydavik.serialconsole.sx.util;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class MinMaxValueValidator extends MinMaxValidator {

    public MinMaxValueValidator(String errMsg) {
        super(errMsg);
    }
    
    public String validate(JComponent component) {
        String ret = null;
        
        if(!(component instanceof JTextComponent)) 
            return ret;
        
        // the numeric value of the text must lie within [min, max]
        JTextComponent tc = (JTextComponent) component;
        // The text is not trimmed, so " 80" fails parsing and returns the error message, as does
        // empty or non-numeric text.
        String strVal = tc.getText();
        try {
            int tmpVal = Integer.parseInt(strVal);
            if ((tmpVal >= min) && (tmpVal <= max)) {
                ret = null;
            }
            else {
                ret = errorMessage;
            }
        }
        catch (NumberFormatException nfe) {
            ret = errorMessage;
        }

        return ret;    
    }
}
