package com.cydavik.protocol.csc;

import java.security.Key;

/**
 * The callback interface to handle user authentication in CSC sessions. 
 * Implement it and give the instance to startSession method.
 */
public interface AuthChallengeHandler
{
    /**
     * Reasons for failures during authenticaton. will be send in authFail() method.
     */
    public static final int FAIL_CSC_FAIL = 1;
    /**
     * These failure codes are the reasons passed to authFail(). They run from 1 to 14 and share
     * their numbers with the STAT_* values, so a code only has meaning together with the callback
     * that delivered it.
     */
    public static final int FAIL_INVALID_SESSION_KEY = 2;
    public static final int FAIL_INVALID_PRIVATE_KEY = 3;
    public static final int FAIL_CSC_PHASE3_FAIL = 4;
    public static final int FAIL_UNSUPPORTED_PROTOCOL = 5;
    public static final int FAIL_INCORRECT_USERPASS = 6;
    public static final int FAIL_INCORRECT_SESSIONIDKEY = 7;
    public static final int FAIL_UNSUPPORTED_AUTHENTICATION_SCHEME = 8;
    public static final int FAIL_SSL_FAILURE = 9;
    public static final int FAIL_CSC_PROTOCOL_ERROR = 10;
    public static final int FAIL_TRSP_BUSY = 11;
    public static final int FAIL_TRSP_INTERNAL_ERROR = 12;
    public static final int FAIL_TRSP_BAD_KEYS = 13;
    public static final int FAIL_TRSP_CHPASS_CANCELED = 14;
    
    /**
     * Status values to be received during authentification. 
     * Will be send in authStatus() method. 
     */
    public static final int STAT_START_SESSION = 1;
    public static final int STAT_START_AUTH = 2;
    public static final int STAT_AUTH_PASS = 3;
    public static final int STAT_AUTH_FAIL = 4;
    public static final int STAT_START_SSL = 5;
    public static final int STAT_SSL_STARTED = 6;

    /**
     * The TRSP statuses run from 10 to 23. Several have a matching FAIL_TRSP code: BUSY 15 and 11,
     * INTERNAL_ERROR 16 and 12, BAD_KEYS 18 and 13, CHPASS_CANCELED 23 and 14. Code that maps one
     * to the other must keep these pairs in step.
     */
    public static final int STAT_TRSP_SERVERID_RECEIVED = 10;
    public static final int STAT_TRSP_SSL_STARTED = 11;
    public static final int STAT_TRSP_SSL_NOTNEEDED = 12;
    public static final int STAT_TRSP_START_WR_CHANNEL = 13;
    public static final int STAT_TRSP_CHANNELS_CREATED = 14;
    public static final int STAT_TRSP_BUSY = 15;
    public static final int STAT_TRSP_INTERNAL_ERROR = 16;
    public static final int STAT_TRSP_EXCHANGE_KEYS = 17;
    public static final int STAT_TRSP_BAD_KEYS = 18;
    public static final int STAT_TRSP_SEND_ACCESSREQUEST = 19;
    /**
     * The password-expired status goes together with authGetUserNewPassword(), which is the
     * callback that supplies the replacement password.
     */
    public static final int STAT_TRSP_PASSWORD_EXPIRED = 20;
    public static final int STAT_TRSP_TRY_AGAIN = 21;
    public static final int STAT_TRSP_CHANGE_PASSWORD = 22;
    public static final int STAT_TRSP_CHPASS_CANCELED = 23;
    
    /**
     * This method will be called for the beginning of authentication. 
     * @param userName - the user name to be authenticated
     */
    public void authStart(String userName); 
            
    /**
     * This method will be called during autentication to inform authentication status. 
     * @param status - the status of authentication.
     * Can be one of the STAT_* values.
     */
    public void authStatus(int status);
    
    /**
     * This method will be called if authentication failed
     * @param reason - the failure reason.
     * Can be one of the FAIL_* values. 
     */
    public void authFail(int reason);
    
    /**
     * This method will be called if authentication succeeded
     */
    public void authDone();
    
    /**
     * This method will be called to retrieve a user name from your implementation.
     * @returns user name for authentication
     */
    public String authGetUserName();
    
    /**
     * This method will be called to retrieve a user password for a given user name from your implementation.
     * @param userName - the user name to be authenticated
     * @returns user password for authentication
     */
    public String authGetUserPassword(String userName);
    
    /**
     * This method will be called to retrieve a new user password for a given user name from your implementation.
     * @param userName - the user name to be authenticated
     * @returns user password for authentication
     */
    public String authGetUserNewPassword(String userName);
    
    /**
     * This method will be called to retrieve a session key for a given user name from your implementation.
     * @param userName - the user name to be authenticated
     * @returns the session key for authentication, null if user name is invalid.
     */
    public Key authGetSessionKey(String userName);
    
    /**
     * This method will be called to retrieve a encryption key from your implementation.
     * @returns the private key for authentication
     */
    public Key authGetPrivateKey(); 
    
    /**
     * This method will be called to retrieve an answer to authetication challenge from your implementation.
     * @param prompt - the authentication challenge prompt string
     * @returns the response for the prompt given  
     */
    public String authGetRadiusAnswer(String prompt); 

}
