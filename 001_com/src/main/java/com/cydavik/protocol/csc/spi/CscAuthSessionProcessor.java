/*
 * Runs the client side of a challenge-response login carried in CSC XML replies. startCommand
 * clears the pass/fail flags and seeds the state stack, then startElement acts on the reply's
 * top-level element. A pass or fail element goes straight to the handler. A CSC_Test1 challenge is
 * answered with CSC_Test2, which carries the encrypted clear text and a fresh random challenge of
 * our own, and a CSC_Test3 reply is checked against our encryption of that random value. isPass
 * and isFail expose the outcome.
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
	private static final Logger			log = Logger.getLogger(CscAuthSessionProcessor.class.getName());
	
	protected static final String		CRYPTO_PROVIDER_CLASS	= "org.bouncycastle.jce.provider.BouncyCastleProvider";
	protected static final String		CRYPTO_PROVIDER			= "BC";
	
	protected static boolean	CryptoInitialized	= false;
	
	protected static final int	STATE_ERROR	= -1;
	protected static final int	STATE_BEGIN	= 0;
	protected static final int	STATE_PASS	= 1;
	protected static final int	STATE_FAIL	= 2;
	protected static final int	STATE_TEST1	= 3;
	protected static final int	STATE_TEST2	= 4;
	protected static final int	STATE_TEST3	= 5;
	
	protected static final int	STATE_UNKNOWN	= 666;
	
	protected AuthChallengeHandler	m_AuthHandler	= null;
	protected String				m_SessionId		= null;
	protected Key					m_SessionKey	= null;
	/**
	 * Our own challenge sent in CSC_Test2; CSC_Test3 is checked against it, so a CSC_Test1 must
	 * have been handled by this same processor first.
	 */
	protected byte[]				m_Random		= null;
	/**
	 * Set by the reply elements and cleared by startCommand; both stay false when the reply
	 * reached neither outcome, for example on an unknown element.
	 */
	protected boolean				m_fPass			= false;
	protected boolean				m_fFail			= false;
	
	protected void setAuthHandler(AuthChallengeHandler handler) {
		m_AuthHandler = handler;
	}
	
	protected void setSessionId(String id) {
		m_SessionId = id;
	}
	
	protected void setSessionKey(Key key) {
		m_SessionKey = key;
	}
	
	protected boolean isPass() {
		return m_fPass;
	}
	
	protected boolean isFail() {
		return m_fFail;
	}
	
	/**
	 * Runs RC4, keyed with the key's full encoded bytes, over the input; the output has the
	 * input's length, so 16 random bytes give 16 cipher bytes.
	 */
	protected static byte[] encrypt(byte[] clear, Key key) throws CscException {
		RC4 rc4 = new RC4(key.getEncoded(), key.getEncoded().length);
		byte[] src = clear;
		byte[] dst = new byte[src.length];
		rc4.rc4(src, dst, src.length);
		return dst;
	}
	
	/**
	 * Fills a new buffer of the given size from a SecureRandom created for this call.
	 */
	protected static byte[] getRandom(int size) {
		byte[] buff = new byte[size];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(buff);
		return buff;
	}
	
	/**
	 * Compares lengths first, then byte by byte, stopping at the first difference: {1,2} against
	 * {1,3} fails at index 1, and two empty arrays compare equal.
	 */
	protected static boolean equal(byte[] buffer1, byte[] buffer2) {
		if (buffer1.length != buffer2.length)
			return false;
		
		for (int i = 0; i < buffer1.length; i++) {
			if (buffer1[i] != buffer2[i])
				return false;
		}
		
		return true;
	}
	
	/**
	 * Runs before the reply's first element, so the top-level element is seen with STATE_BEGIN on
	 * top of the stack.
	 */
	public void startCommand() {
		m_fPass = false;
		m_fFail = false;
		pushState(STATE_BEGIN);
	}
	
	public void endCommand() {
	}
	
	/**
	 * Every startElement branch pushes exactly one state, so popping here keeps the stack in step
	 * with element nesting.
	 */
	public void endElement(String qName) {
		popState();
	}
	
	public void startElement(String qName, Attributes atts) {
		// Only a top-level element is acted on; anything nested inside it finds a non-BEGIN state
		// and is marked unknown.
		switch (getState()) {
			case STATE_BEGIN:
				if ("CSC_Pass".equalsIgnoreCase(qName)) {
					m_fPass = true;
					if (m_AuthHandler != null) {
						m_AuthHandler.authDone();
					}
					pushState(STATE_PASS);
				} else if ("CSC_Fail".equalsIgnoreCase(qName)) {
					m_fFail = true;
					if (m_AuthHandler != null) {
						m_AuthHandler.authFail(AuthChallengeHandler.FAIL_CSC_FAIL);
					}
					pushState(STATE_FAIL);
				} else if ("CSC_Test1".equalsIgnoreCase(qName)) {
					// ClearText holds the server's challenge in Base64; it is decoded, encrypted
					// with the chosen key and re-encoded as the Encrypted value of the reply.
					String s = getSafeAttribute("ClearText", atts);
					Key key = null;
					
					// A handler supplies the session key for m_SessionId, or its private key when
					// no session id is set; without a handler the key given to setSessionKey is
					// used.
					if (m_AuthHandler != null) {
						if (m_SessionId != null)
							key = m_AuthHandler.authGetSessionKey(m_SessionId);
						else
							key = m_AuthHandler.authGetPrivateKey();
					} else
						key = m_SessionKey;
					
					if (key != null) {
						String cipher = null;
						
						try {
							cipher = Base64.encodeBytes(encrypt(Base64.decode(s), key));
						} catch (CscException e) {
							log.error("Base64 encode/decode", e);
						}
						
						// 16 fresh bytes, sent as 24 Base64 characters, which the server must
						// encrypt and return in CSC_Test3.
						m_Random = getRandom(16);
						String[] paramNames = { "Encrypted", "ClearText" };
						String[] paramValues = { cipher, Base64.encodeBytes(m_Random) };
						CscCommand cmd = new CscCommand(CscCommand.prepareCommand("CSC_Test2", paramNames,
								paramValues), this);
						try {
							getConnection().sendCommand(cmd);
						} catch (Exception e) {
						}
						
						pushState(STATE_TEST1);
					} else {
						// With no key the challenge cannot be answered, so the login fails and the
						// handler is told whether the session key or the private key was missing.
						m_fFail = true;
						if (m_AuthHandler != null) {
							if (m_SessionId != null)
								m_AuthHandler.authFail(AuthChallengeHandler.FAIL_INVALID_SESSION_KEY);
							else
								m_AuthHandler
										.authFail(AuthChallengeHandler.FAIL_INVALID_PRIVATE_KEY);
						}
						pushState(STATE_ERROR);
					}
				} else if ("CSC_Test3".equalsIgnoreCase(qName)) {
					String cipher = getSafeAttribute("Encrypted", atts);
					Key key = null;
					
					if (m_AuthHandler != null) {
						if (m_SessionId != null)
							key = m_AuthHandler.authGetSessionKey(m_SessionId);
						else
							key = m_AuthHandler.authGetPrivateKey();
					} else
						key = m_SessionKey;
					
					try {
						// Passes only when the server's Encrypted value decodes to the same bytes
						// as our own encryption of m_Random, so both sides must hold the same key.
						if ((key != null) && (cipher != null)
								&& equal(Base64.decode(cipher), encrypt(m_Random, key))) {
							m_fPass = true;
							if (m_AuthHandler != null) {
								m_AuthHandler.authDone();
							}
						} else {
							m_fFail = true;
							if (m_AuthHandler != null) {
								if (m_SessionId != null)
									m_AuthHandler.authFail(AuthChallengeHandler.FAIL_INVALID_SESSION_KEY);
								else
									m_AuthHandler
											.authFail(AuthChallengeHandler.FAIL_INVALID_PRIVATE_KEY);
							}
						}
					} catch (CscException e) {
						log.error("CSC_Test3 Problem", e);
						if (m_AuthHandler != null) {
							m_AuthHandler.authFail(AuthChallengeHandler.FAIL_CSC_PHASE3_FAIL);
						}
					}
					pushState(STATE_TEST3);
				} else {
					pushState(STATE_UNKNOWN);
				}
				break;
			
			default:
				pushState(STATE_UNKNOWN);
				break;
		}
	}
	
	public void characters(String sData) {
	}
}
