package com.cydavik.serialconsole.sx.util;

import javax.swing.JComponent;

/**
 * Base validator that always reports its configured message; subclasses return null when the
 * component's content passes their check.
 */
public class ComponentValidator {
    protected String errorMessage;
    
    public ComponentValidator() {
        this(null);
    }
    
    /**
     * A null message makes validate return null, so a plain instance with no message accepts
     * everything.
     */
    public ComponentValidator(String errorMessage_) {
        errorMessage = errorMessage_;
    }
    
    /**
     * Returns null if input is valid and a user-friendly
     * error message if it is not valid. This base implementation
     * always returns the configured error message.
     * 
     * @param component Control to check
     * @return Error message or null if valid
     */
    public String validate(JComponent component) {
        return errorMessage;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
 
}
