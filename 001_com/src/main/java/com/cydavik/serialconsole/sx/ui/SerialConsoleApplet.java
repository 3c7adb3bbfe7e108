/*
 * Reads this applet's page parameters into appletParameters under SX-prefixed keys, then opens a
 * single console frame from them in doInit. If the session id or key carries the connection-limit
 * marker, it shows a localized error dialog instead. setParameters fills the property set that
 * doInit hands to RSCFrame with the heartbeat turned off, and doDestroy shuts down whatever frame
 * was created.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.Util;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Title: Serial Console Applet
 * <p>
 *
 */

public class SerialConsoleApplet extends AbstractSApplet
{
	//Parameters
	private static final String APPLET_HOST = "host";
	private static final String APPLET_PORT = "port";
	private static final String APPLET_TARGET = "target";
	private static final String APPLET_SESSIONID = "sessionid";
	private static final String APPLET_SESSIONKEY = "sessionkey";
	private static final String APPLET_USERNAME = "username";
	private static final String APPLET_PASSWORD = "password";
	
	//Creating Console Frame
	private RSCFrame rsc;
	
	public void doInit()
	{
		// Either parameter matching the marker, ignoring case, stops the frame from being created;
		// a missing parameter is null and simply fails the equalsIgnoreCase test.
		if (  "Connection_limit_exceded".equalsIgnoreCase(this.getParameter(APPLET_SESSIONID)) 
			|| "Connection_limit_exceded".equalsIgnoreCase(this.getParameter(APPLET_SESSIONKEY)) )
		{
			JOptionPane.showMessageDialog(  this,
											SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage()).getString("connection_limit_exceded"), 
											"Error", 
											JOptionPane.ERROR_MESSAGE);
		}
        else
        {
            try
            {
            	// HEARTBEAT goes into the shared parameter set as the text "false" before the
            	// frame is built from that set.
            	appletParameters.put("HEARTBEAT", Boolean.FALSE.toString());
                // If construction throws, rsc stays null, so doDestroy later has nothing to shut
                // down.
                rsc = new RSCFrame(this.appletParameters, true, WindowConstants.DISPOSE_ON_CLOSE);
            }
            catch (Exception e)
            {
            	String errorMessage = Util.parseException(e);
                JOptionPane.showMessageDialog(  this,
						                        "Error starting RSC:\n" + errorMessage, 
						                        "Error", 
				                                JOptionPane.ERROR_MESSAGE);
            }
        }
	}
	
	public void doDestroy()
	{
		// rsc is null when doInit showed an error or construction failed; setting it to null after
		// exit keeps a repeated destroy from exiting the frame twice.
		if (rsc != null)
		{
		    rsc.exit();
			rsc = null;
		}
	}


	protected void setParameters()
	{
		// The presence of a session id selects session credentials (id and key); otherwise the
		// user name and password pair is stored.
		if (this.getParameter(APPLET_SESSIONID) != null)
		{
			this.appletParameters.setProperty(
				"SXsessionID",
				this.getParameter(APPLET_SESSIONID));
			this.appletParameters.setProperty(
				"SXsessionKey",
				this.getParameter(APPLET_SESSIONKEY));
		}
		else
		{
			//a missing user name falls back to "anonymous"
			String userNameString = Util.getNotNull(getParameter(APPLET_USERNAME));
			if (Util.isEmptyString(userNameString))
				userNameString = "anonymous";
			
			this.appletParameters.setProperty(
				"SXusername",
				userNameString);
			this.appletParameters.setProperty(
				"SXpassword",
				Util.getNotNull(
					getParameter(APPLET_PASSWORD)));
		}
		
		// Host, port and target are stored in both branches, each passed through getNotNull first.
		this.appletParameters.setProperty(
			"SXhost",
			Util.getNotNull(
				getParameter(APPLET_HOST)));
		this.appletParameters.setProperty(
			"SXport",
			Util.getNotNull(
				getParameter(APPLET_PORT)));
		this.appletParameters.setProperty(
			"SXtarget",
			Util.getNotNull(
				getParameter(APPLET_TARGET)));
        // The help root is derived from this applet by Util rather than read from a parameter.
        this.appletParameters.setProperty(
                "HELP_ROOT",
                Util.getAppletHelpRoot(this));
	}
}
