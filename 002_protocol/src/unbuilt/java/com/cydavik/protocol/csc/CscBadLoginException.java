package com.cydavik.protocol.csc;

/**
 * This exception is thrown when the user cannot login using the credentials provided either
 * because the authentication challenge fails or the user cannot access a protocol.
 * 
 * If the message in the exception is null or empty, the challenge request failed. Otherwise
 * the message contains the reason for failure.
 *
 */
public class CscBadLoginException extends CscException
{
    /**
     * This fixed serial id keeps serialized instances compatible as long as the class shape is
     * kept.
     */
    private static final long serialVersionUID = 3257849874467796272L;
    
    /**
     * Constructs a new bad login exception with the given message detailing the reason for the 
     * exception. If the message is null or empty, the exception occurred because the challenge
     * request itself failed.
     * @param msg The message detailing the reason for the exception
     */
    public CscBadLoginException(String msg)
    {
        // Keep to the rule in the class comment: pass null or an empty message only when the
        // challenge request itself failed.
        super(msg);
    }
    
    /**
     * Constructs a bad login exception with no specific reason.
     */
    public CscBadLoginException()
    {
        // The no-argument form means the challenge request failed, with no reason attached.
        super();
    }
}
