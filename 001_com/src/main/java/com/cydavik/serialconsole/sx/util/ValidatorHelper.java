/*
 * Attaches validators to Swing components as a client property and builds validators that check
 * text components for emptiness, integer format or an int range. Each validator returns null when
 * input passes and its stored message when it fails, and any component that is not a text
 * component passes.
 */
package com.cydavik.serialconsole.sx.util;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class ValidatorHelper {
    private static final String KEY_VALIDATOR = "keyValidator";
    
    /**
     * Sets validator to control
     * 
     * @param component Component
     * @param validator Validator
     */
    public static void setValidator(JComponent component, ComponentValidator validator) {
        // A fixed key means a component holds at most one validator: a later call replaces the
        // earlier one, and passing null removes it.
        component.putClientProperty(KEY_VALIDATOR, validator);
    }
    
    /**
     * Get Validator from component
     * 
     * @param component Component to get from
     * @return Validator or null
     */
    public static ComponentValidator getValidator(JComponent component) {
        // Returns null when none was set; the cast throws ClassCastException if some other object
        // was stored under this key.
        return (ComponentValidator) component.getClientProperty(KEY_VALIDATOR);
    }
    
    public static final ComponentValidator createMinMaxValueValidator(String errorMessage) {
        return new MinMaxValueValidator(errorMessage);
    }
    
    public static final ComponentValidator createEmptyStringValidator(String errorMessage) {
        return new ComponentValidator(errorMessage) {
            public String validate(JComponent component) {
                // The local variable hides the field, so the field is read through
                // this.errorMessage; text of only spaces counts as empty.
                String errorMessage = null;
                if(!(component instanceof JTextComponent)) 
                    return errorMessage;
                
                String value = ((JTextComponent)component).getText();
                if (value.trim().length() == 0) {
                    errorMessage = this.errorMessage;   
                }
                
                return errorMessage;
            }
        };
    }
    
    public static final ComponentValidator createEmptyStringValidator(
        String errorMessage, final JComponent control) {
        
        return new ComponentValidator(errorMessage) {
            public String validate(JComponent component) {
                String errorMessage = null;
                if(!(component instanceof JTextComponent)) 
                    return errorMessage;
                
                // When the given control is disabled, the check is skipped and any text passes.
                if (!control.isEnabled()) {
                    return errorMessage;
                }
                
                String value = ((JTextComponent)component).getText();
                if (value.trim().length() == 0) {
                    errorMessage = this.errorMessage;   
                }
                
                return errorMessage;
            }
        };
    }
    
    
    public static final ComponentValidator createIntegerValidator(String errorMessage) {
        return new ComponentValidator(errorMessage) {
            public String validate(JComponent component) {
                String errorMessage = null;
                if(!(component instanceof JTextComponent)) 
                    return errorMessage;
                
                // Unlike MinMaxValueValidator, the text is trimmed first, so " 42 " passes while
                // "4.2" or "" fails.
                String value = ((JTextComponent)component).getText().trim();
                try {
                    Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    errorMessage = this.errorMessage;
                }
                
                return errorMessage;
            }
        };
    }

}
