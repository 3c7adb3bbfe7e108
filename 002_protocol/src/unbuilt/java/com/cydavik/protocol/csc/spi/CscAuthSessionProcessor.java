/*
 * Handles the device's reply in an authentication session, reading it as SAX events through the
 * base class. startCommand clears the pass and fail flags and pushes the begin state. Every
 * startElement pushes a state and every endElement pops one, so only the outermost element is
 * acted on and deeper ones push the unknown state. A CSC_Test1 element makes this side encrypt the
 * device's clear text and answer with a CSC_Test2 that carries a fresh random challenge. A later
 * CSC_Test3 must hold that challenge encrypted with the same key, and results go to the optional
 * AuthChallengeHandler and to the pass and fail flags.
 */
package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.Base64;
import com.cydavik.protocol.util.spi.RC4;

import java.security.Key;
import java.security.SecureRandom;

import org.xml.sax.Attributes;

public class CscAuthSessionProcessor extends CscCommandProcessor {

	private static final Logger log = Logger.getLogger(CscAuthSessionProcessor.class.getName());
	protected static final String CRYPTO_PROVIDER_CLASS = "org.bouncycastle.jce.provider.BouncyCastleProvider"; // org.bouncycastle.jce.provider.BouncyCastleProvider
	protected static final String CRYPTO_PROVIDER = "BC"; // BC - BouncyCastle 
	protected static boolean CryptoInitialized = false;
	
	protected static final int STATE_ERROR = -1;
	/* CSC_Authentication_Session states */
	protected static final int STATE_BEGIN = 0;
	protected static final int STATE_PASS = 1;
	protected static final int STATE_FAIL = 2;
	protected static final int STATE_TEST1 = 3;
	protected static final int STATE_TEST2 = 4;
	protected static final int STATE_TEST3 = 5;
	protected static final int STATE_UNKNOWN = 666;
	/* =============================== */

	protected AuthChallengeHandler m_AuthHandler = null;
	protected String m_SessionId = null;
	protected Key m_SessionKey = null;
	/**
	 * Challenge created while answering CSC_Test1; CSC_Test3 is checked against it, so Test1 has
	 * to arrive first in the session.
	 */
	protected byte[] m_Random = null;
	/**
	 * Set by CSC_Pass or a verified CSC_Test3, while the fail flag below is set by CSC_Fail or a
	 * failed key lookup or check; startCommand clears both at the start of each reply.
	 */
	protected boolean m_fPass = false;
	protected boolean m_fFail = false;

	protected void  setAuthHandler(AuthChallengeHandler authHandler) {
		m_AuthHandler = authHandler;
	}
	
	protected void  setSessionId(String sessionId) {
		m_SessionId = sessionId;
	}
	
	protected void  setSessionKey(Key sessionKey) {
		m_SessionKey = sessionKey;
	}

	protected boolean isPass() { return m_fPass; }
	
	protected boolean isFail() { return m_fFail; }
	
	/**
	 * Builds a new RC4 state from the key's encoded bytes on every call, so the keystream restarts
	 * and the same data and key give the same output, which the CSC_Test3 check relies on to
	 * recompute the expected bytes; the output is as long as the input.
	 */
	protected static byte[] encrypt(byte[] data, Key key) throws CscException {
		RC4 rc4 = new RC4(key.getEncoded(), key.getEncoded().length);
		byte[] dataAsBytes = data;
		byte[] encDataAsBytes = new byte[dataAsBytes.length];
		rc4.rc4(dataAsBytes, encDataAsBytes, dataAsBytes.length);
		return encDataAsBytes;
	}
	
	protected static byte[] getRandom(int length) {
		byte[] res = new byte[length];
		// A new SecureRandom is made on each call; the 16-byte challenge comes from here.
		SecureRandom random = new SecureRandom();
		random.nextBytes(res);
		
		return res;
	}

	/**
	 * Length is compared first, so arrays of different sizes are unequal without looking at
	 * content; the loop returns at the first differing byte.
	 */
	protected static boolean equal(byte[] b1, byte[] b2) {
		if (b1.length != b2.length) return false;
		
		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) return false;
		}
		
		return true;
	}
	
	public void characters(String characters) {
	}

	public void endCommand() {
	}

	public void endElement(String qName) {
		// Pops the state pushed by the matching startElement, which restores the enclosing
		// element's state.
		popState();
	}

	public void startCommand() {
		m_fPass = false;
		m_fFail = false;
		pushState(STATE_BEGIN);
	}

	public void startElement(String qName, Attributes atts) {
	    switch (getState()) {
		    case STATE_BEGIN:
				// Check for CSC_Pass
				if ("CSC_Pass".equalsIgnoreCase(qName)) {
		       		m_fPass = true;
		    	    if (m_AuthHandler != null) {
		    	        m_AuthHandler.authDone();
		    		}
		    	    pushState(STATE_PASS);
				// Check for CSC_Fail
				} else if ("CSC_Fail".equalsIgnoreCase(qName)) {
					m_fFail = true;
			    	if (m_AuthHandler != null) {
			    	    m_AuthHandler.authFail(1);
					}
	        		pushState(STATE_FAIL);
				// Check for CSC_Test1
				} else if ("CSC_Test1".equalsIgnoreCase(qName)) {
					String clearBase64Text = getSafeAttribute("ClearText", atts);
					// Key choice: with a handler, the session key for m_SessionId if an id was
					// set, otherwise the handler's private key; without a handler, the key given
					// through setSessionKey.
					Key key = null;
					if (m_AuthHandler != null) {
						if (m_SessionId != null) {
							key = m_AuthHandler.authGetSessionKey(m_SessionId);
						} else {
							key = m_AuthHandler.authGetPrivateKey();
						}
					} else {
						key = m_SessionKey;
					}
					if (key != null) {
						// generate the second test to authenticate device to us
						String encryptedText = null;
						// Encrypt
						try {
							// ClearText arrives Base64-encoded; it is decoded, encrypted and
							// encoded again, so the reply attribute is Base64 text as well.
							encryptedText = Base64.encodeBytes(encrypt(Base64.decode(clearBase64Text), key));
						} catch (CscException cpe) {
							log.error("Base64 encode/decode", cpe);
						}
						// random number
						m_Random = getRandom(16);
						// CSC_Test2 Encrypted ClearText
						String[] paramNames = {"Encrypted", "ClearText"};
						// The reply carries the encrypted device text and this side's own Base64
						// challenge, giving for example <CSC_Test2 Encrypted="..."
						// ClearText="..."/>, and is sent through the connection with this
						// processor attached.
						String[] paramValues = {encryptedText, Base64.encodeBytes(m_Random)};
						CscCommand responseCmd = new CscCommand(CscCommand.prepareCommand("CSC_Test2", paramNames, paramValues), this);
						try {
							getConnection().sendCommand(responseCmd);
						} catch (Exception ex) {
							// This should never happen
						}
						pushState(STATE_TEST1);
					} else {
						// No key could be found, so the session is marked failed; the handler gets
						// 2 when a session id was set and 3 when it was not.
						m_fFail = true;
						if (m_AuthHandler != null) {
							if (m_SessionId != null) {
								// Session key was not found
								m_AuthHandler.authFail(2);
							} else {
								m_AuthHandler.authFail(3);
							}
						}
						pushState(STATE_ERROR);
					}
				// Check for CSC_Test3
				} else if ("CSC_Test3".equalsIgnoreCase(qName)) {
					String encryptedText = getSafeAttribute("Encrypted", atts);
					Key key = null;
					if (m_AuthHandler != null) {
						if (m_SessionId != null) {
							key = m_AuthHandler.authGetSessionKey(m_SessionId);
						} else {
							key = m_AuthHandler.authGetPrivateKey();
						}
					} else {
						key = m_SessionKey;
					}
					try {
						// Passes only when a key exists, Encrypted was present, and its decoded
						// bytes equal m_Random encrypted with that same key.
						if (key != null && encryptedText != null && equal(Base64.decode(encryptedText), encrypt(m_Random, key))) {
							m_fPass = true;
					    	if (m_AuthHandler != null) {
					    	    m_AuthHandler.authDone();
							}
						} else {
							m_fFail = true;
							if (m_AuthHandler != null) {
								if (m_SessionId != null) {
									m_AuthHandler.authFail(2);
								} else {
									m_AuthHandler.authFail(3);
								}
							}
						}
					} catch (CscException cpe) {
						log.error("CSC_Test3 Problem", cpe);
						// A decode or encrypt error reports 4 to the handler but leaves both flags
						// unchanged.
						if (m_AuthHandler != null) {
							m_AuthHandler.authFail(4);
						}
					}
					// The Test3 state is pushed whatever the outcome, so the closing tag still
					// pops a matching entry.
					pushState(STATE_TEST3);
				} else {
	           		pushState(STATE_UNKNOWN);
		    	}
	           	break;
	            
	      	default:
	           	// Any element below the outermost one pushes the unknown state, so each endElement
	           	// still has a state to pop.
	           	pushState(STATE_UNKNOWN);
    		break;
        }
	}
}
