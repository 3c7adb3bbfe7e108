package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;

import org.xml.sax.Attributes;

/**
 * SAX event handlers for CSC_Auth command
 */
public class CscAuthProcessor extends CscCommandProcessor {
	public static final String RDM_ERROR_SECURITY_INVALID_SINGLE_USER_LOGIN="-19931";
	public static final String RDM_ERROR_SECURITY_USER_PASSWORD_EXPIRED="-19939";

	protected static final int STATE_ERROR=-1;
	protected static final int STATE_BEGIN=0;
	protected static final int STATE_PASS=1;
	protected static final int STATE_FAIL=2;
	protected static final int STATE_RADIUS_Q=3;
	protected static final int STATE_UNKNOWN=666;

	/** RADIUS Auth Handler */
	protected AuthChallengeHandler m_AuthHandler=null;
	/** True if authentication passed */
	protected boolean m_fPass=false;
	/** True if authentication failed */
	protected boolean m_fFail=false;	
	
	protected String m_errorCode=null;
	
	// Inherit javadoc
	protected void setAuthHandler(AuthChallengeHandler authHandler) {
		m_AuthHandler=authHandler;
	}
	
	/** Return true if authentication was successfull. */
	protected boolean isPass(){
		return m_fPass;
	}
	
	/** Return true if authentication failed. */
	protected boolean isFail(){
		return m_fFail;
	}
	
	/** Returns the error code
	 */
	protected String getErrorCode(){
		return m_errorCode;
	}
	
	/** True if parsing is in the CSC_Fail tag */
	private boolean isInCSCFail=false;
	
	// Inherit javadoc
	public void characters(String characters){
		// Whitespace-only text is skipped, and a later non-blank chunk replaces an earlier one.
		if( isInCSCFail && characters != null && characters.trim().length() > 0 ){
			m_errorCode=characters.trim();
		}
	}
	// Inherit javadoc
	public void endCommand() {}

	// Inherit javadoc
	public void endElement(String qName) {
		// Every startElement pushes exactly one state, so popping here keeps the stack balanced.
		popState();
	}
	
	// Inherit javadoc
	public void startCommand() {
		// m_errorCode is not reset here, so a previous command's code stays.
		m_fPass=false;
		m_fFail=false;
		pushState(STATE_BEGIN);
	}


	// Inherit javadoc
	public void startElement(String qName, Attributes atts) {
		// Cleared on every element so that only text read before any child element of CSC_Fail is
		// taken as the error code.
		isInCSCFail=false;
		switch(getState()) {
			case STATE_BEGIN: {
				if("CSC_Pass".equalsIgnoreCase(qName)) {
					m_fPass=true;
					// setAuthHandler must be called before parsing.
					m_AuthHandler.authDone();
					pushState(STATE_PASS);
				} else if("CSC_Fail".equalsIgnoreCase(qName)) {
					isInCSCFail=true;
					m_fFail=true;
					m_AuthHandler.authFail(1);
					pushState(STATE_FAIL);
				} else if("CSC_RADIUS_Challenge".equalsIgnoreCase(qName)) {
					String question= getSafeAttribute("Question", atts);
					String answer= m_AuthHandler.authGetRadiusAnswer(question);
					CscCommand responseCmd= new CscCommand(CscCommand.prepareCommand(Connection.CSC_RADIUS_Response, "Answer", answer), this);
					try {
						getConnection().sendCommand(responseCmd);
					}
					catch(Exception impossibleException) {
						/* IGNORE */
					} 
					// Pushed even when sending the answer failed.
					pushState(STATE_RADIUS_Q);
				} else {
					pushState(STATE_UNKNOWN);
				}
			}
			break;
			
			// Elements nested inside a result get an unknown state, which keeps push and pop
			// paired.
			default: pushState(STATE_UNKNOWN);
		}		
	}
}
