package com.cydavik.protocol.csc;

/**
 * This exception is thrown when the user can login, but his password is expired.
 * The user have to change password to access device.
 * 
 */
public class CscUserPasswordExpiredException extends CscException {
    /**
     * The serial id is pinned at 0; changing it breaks the deserialization of instances already
     * stored.
     */
    private static final long serialVersionUID = 0L;

    public CscUserPasswordExpiredException(final String msg) {
        // Callers catch this type to send the user into a password change instead of treating the
        // login as failed.
        super(msg);
    }

    public CscUserPasswordExpiredException() {
    }
}
