package com.cydavik.protocol.csc;

/**
 * This exception is thrown when the user has already a login session in progress but 
 * single-user-login is configured by CSC. The caller can re-try to login for this user by
 * aggressively taking over another session of the same user. This is used to handle the case of
 * session closure by usual (graceful) path, which may be delayed for a while.
 */
public class CscSingleUserLoginException extends CscException {
    /**
     * A serial id of 0 is kept explicitly; changing it breaks the deserialization of instances
     * already stored.
     */
    private static final long serialVersionUID = 0L;

    public CscSingleUserLoginException(final String msg) {
        // Callers catch this type to decide whether to retry the login by taking over the existing
        // session of the same user.
        super(msg);
    }

    public CscSingleUserLoginException() {
    }
}
