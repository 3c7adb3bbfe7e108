/*
 * Reads the device's reply to CSC_Auth or a RADIUS response through SAX-style callbacks from its
 * base class, tracking nesting with a state stack. startCommand clears the pass, fail and
 * error-code results and pushes BEGIN; each start element pushes a state chosen from the current
 * one, and each end element pops it. Pass and fail are recorded and passed to the handler, and
 * text inside CSC_Fail is taken as the error code. A RADIUS challenge asks the handler for an
 * answer and queues a CSC_RADIUS_Response on the connection, with this object as its processor.
 */
package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;

import org.xml.sax.Attributes;

public class CscAuthProcessor extends CscCommandProcessor {
    /**
     * Codes that Connection.startSession maps to their own exception types.
     */
    public static final int RDM_ERROR_SECURITY_INVALID_SINGLE_USER_LOGIN = -19931;
    public static final int RDM_ERROR_SECURITY_USER_PASSWORD_EXPIRED = -19939;

    protected static final int STATE_ERROR = -1;
    protected static final int STATE_BEGIN = 0;
    protected static final int STATE_PASS = 1;
    protected static final int STATE_FAIL = 2;
    protected static final int STATE_RADIUS_Q = 3;
    protected static final int STATE_UNKNOWN = 666;

    protected AuthChallengeHandler m_AuthHandler = null;

    protected boolean m_fPass = false;
    protected boolean m_fFail = false;
    /**
     * Stays 0 unless text is read inside CSC_Fail.
     */
    private   int     m_errorcode;

    protected void setAuthHandler(AuthChallengeHandler m_AuthHandler)
    {
        this.m_AuthHandler = m_AuthHandler;
    }

    protected boolean isPass()
    {
        return m_fPass;
    }

    protected boolean isFail()
    {
        return m_fFail;
    }
    
    protected int getErrorCode()
    {
    	return m_errorcode;
    }

    //---------------------------- Xml Processor Implementation --------------------------------------
    /* (non-Javadoc)
     * @see com.cydavik.protocol.csc.spi.CscCommandProcessor#characters(java.lang.String)
     */
    public void characters(String s)
    {
    	if (STATE_FAIL == getState()) {
        	// The text must be a decimal integer, for example "-19939" gives -19939; other text
        	// throws NumberFormatException.
        	m_errorcode = (new Integer(s)).intValue();
        }
    }

    /* (non-Javadoc)
     * @see com.cydavik.protocol.csc.spi.CscCommandProcessor#endCommand()
     */
    public void endCommand()
    {
    }

    /* (non-Javadoc)
     * @see com.cydavik.protocol.csc.spi.CscCommandProcessor#endElement(java.lang.String)
     */
    public void endElement(String tag)
    {
        // Every end pops exactly the state its start element pushed, keeping the stack balanced.
        popState();
    }

    /* (non-Javadoc)
     * @see com.cydavik.protocol.csc.spi.CscCommandProcessor#startCommand()
     */
    public void startCommand()
    {
        // The instance is reused across commands, so earlier results are cleared here.
        m_fPass = false;
        m_fFail = false;
        m_errorcode=0;
        pushState( STATE_BEGIN );
    }

    /* (non-Javadoc)
     * @see com.cydavik.protocol.csc.spi.CscCommandProcessor#startElement(java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String tag, Attributes attr)
    {
        switch( getState() )
        {
            // Only elements met while the state is BEGIN are interpreted; any element nested below
            // them pushes STATE_UNKNOWN.
            case STATE_BEGIN :
                if ( Connection.CSC_Pass.equalsIgnoreCase( tag ) ){
                    m_fPass = true;
                    // Needs a non-null handler; Connection sets it before sending CSC_Auth.
                    m_AuthHandler.authDone();
                    pushState( STATE_PASS );
                } else 
                if ( Connection.CSC_Fail.equalsIgnoreCase( tag ) ){
                    m_fFail = true;
                    m_AuthHandler.authFail( AuthChallengeHandler.FAIL_CSC_FAIL );
                    pushState( STATE_FAIL );
                } else
                if ( Connection.CSC_RADIUS_Challenge.equalsIgnoreCase( tag ) ){
                	String strQuestion = getSafeAttribute("Question", attr);
                	String strAnswer = m_AuthHandler.authGetRadiusAnswer(strQuestion);
                	
                	CscCommand cmd = new CscCommand( 
						CscCommand.prepareCommand( 
							Connection.CSC_RADIUS_Response, 
							"Answer", strAnswer ), 
						this );
                	
                	try { 
						// Connection is still running this command, so the response is only queued
						// and is sent once the current parse ends; its reply is parsed by this
						// same processor. Exceptions from the call are ignored.
						getConnection().sendCommand( cmd );
					} catch (Exception e) {
					}
					
					pushState( STATE_RADIUS_Q );
                } else { 
                    pushState( STATE_UNKNOWN );
                }
                break;
            default :
                pushState( STATE_UNKNOWN );
        }
    }
}
