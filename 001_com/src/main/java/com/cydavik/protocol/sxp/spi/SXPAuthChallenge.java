/*
 * Answers an authentication handler's queries from credentials fixed at construction: a user name
 * and password, a session, or a private key. Each constructor fills only one of these, so queries
 * for the other kinds return null. Name and session ID lookups compare ignoring case and return
 * the stored value only on a match.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.rdm.Session;
import com.cydavik.protocol.util.Logger;

import java.security.Key;

class SXPAuthChallenge implements AuthChallengeHandler
{

    private static final Logger log = com.cydavik.protocol.util.Logger.getLogger(Driver.class.getName());

    protected String m_User = null;
    protected String m_Pass = null;
    protected Session m_Sess = null;
    protected Key   m_PKey = null;

    protected SXPAuthChallenge(String user, String pass)
    {
        this.m_User = user;
        this.m_Pass = pass;
    }

    protected SXPAuthChallenge(Session sess)
    {
        this.m_Sess = sess;
    }

    protected SXPAuthChallenge(Key pKey)
    {
        this.m_PKey = pKey;
    }

    public void authDone()
    {
    }

    public void authFail(int authCode)
    {
    }

    public void authStatus(int authCode)
    {
        log.debug("Authcode( '" + authCode + "' )");
    }

    public Key authGetPrivateKey()
    {
        return this.m_PKey;
    }

    public String authGetRadiusAnswer(String challenge)
    {
        return null;
    }

    public Key authGetSessionKey(String sessionId)
    {
        // A null session or null ID gives null; an ID that differs from the session's only in
        // letter case still matches.
        if (this.m_Sess != null && sessionId != null && sessionId.equalsIgnoreCase(this.m_Sess.getId()))
        {
            return this.m_Sess.getKey();
        }
        return null;
    }

    public String authGetUserName()
    {
        return this.m_User;
    }

    public String authGetUserPassword(String userName)
    {
        // Returns the password only when the asked name equals the stored name ignoring case; a
        // null name, or a handler built without a user, gives null.
        if (userName != null && userName.equalsIgnoreCase(this.m_User))
        {
            return this.m_Pass;
        }
        return null;
    }

    public String authGetUserNewPassword(String userName)
    {
        // Uses the same check and returns the same stored password as authGetUserPassword.
        if (userName != null && userName.equalsIgnoreCase(this.m_User))
        {
            return this.m_Pass;
        }
        return null;
    }

    public void authStart(String authType)
    {
        log.debug("start type" + authType);
    }

}
