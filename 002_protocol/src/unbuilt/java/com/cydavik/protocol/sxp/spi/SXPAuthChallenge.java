/*
 * Answers CSC authentication callbacks from one credential set chosen at construction: a user name
 * and password, a session with its key, or a private key. Fields the chosen constructor leaves
 * unset stay null, so the matching callbacks return null.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.rdm.Session;
import com.cydavik.protocol.util.Logger;

import java.security.Key;

class SXPAuthChallenge implements AuthChallengeHandler 
{
	private static final Logger log		= Logger.getLogger(Driver.class.getName());

	protected String				m_User = null;
	protected String				m_Pass = null;
	protected Session				m_Sess = null;
	protected Key					m_PKey = null;

	protected SXPAuthChallenge( String user, String pass ) 
	{
		super();
		
		m_User = user;
		m_Pass = pass;
	}
	
	protected SXPAuthChallenge( Session sess ) 
	{
		super();
		
		m_Sess = sess;
	}

	protected SXPAuthChallenge( Key privateKey ) 
	{
		super();
		
		m_PKey = privateKey;
	}

	public void authDone() {
	}

	public void authFail(int failCode) {
	}

	public void authStatus(int statusCode) {
		log.debug( "Authcode( '" + statusCode + "' )" );
	}

	public Key authGetPrivateKey() { 
		return m_PKey;
	}

	public String authGetRadiusAnswer(String radiusQuestion) {
		return null;
	}

	/**
	 * Returns the session's key only when the requested id matches the stored session id, ignoring
	 * case.
	 */
	public Key authGetSessionKey(String sessionId) {
		if( m_Sess != null && sessionId != null && sessionId.equalsIgnoreCase(m_Sess.getId()) )
			return m_Sess.getKey();
		else
			return null;
	}

	public String authGetUserName() {
		return m_User;
	}

	/**
	 * Returns the password only when the requested name matches the stored user, ignoring case.
	 * authGetUserNewPassword returns the same value.
	 */
	public String authGetUserPassword(String userName) {
		if( userName != null && userName.equalsIgnoreCase(m_User) )
			return m_Pass;
		else
			return null;
	}

	public String authGetUserNewPassword(String userName) {
		if( userName != null && userName.equalsIgnoreCase(m_User) )
			return m_Pass;
		else
			return null;
	}

	public void authStart(String authType) {
		log.debug("start type"+authType);
	}

}
