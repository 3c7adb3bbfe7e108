/*
 * An applet that copies page parameters into appletParameters under its own keys, then builds one
 * console window: an RSCInternalFrame when managed and internal, otherwise an RSCFrame. The frame
 * gets an exit listener that fires a "connection" property change from "opened" to "closed".
 * connect, disconnect and getFrameComponent choose the frame with the same managedByCC and
 * internalFrame test. doInit reads flags that setParameters sets, so setParameters must run first.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.Util;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class CCSerialApplet extends AbstractSApplet {

	private static final String CC_HOST = "host";
	private static final String CC_PORT = "TCPPort";
	private static final String CC_TARGET = "target";

	private static final String CC_SESSIONID = "SessionID";
	private static final String CC_SESSIONKEY = "SessionKey";
	private static final String CC_MANAGEDBYCC = "managedByCC";
	private static final String CC_INTERNAL_FRAME = "InternalFrame";
	private static final String CC_PROXY_MODE = "CCProxyMode";
	private static final String CC_CONNECTION_ID = "ConnectionId";
	private static final String CC_POWER_CONTROL = "PowerControl";

	private static final String APPLET_USERNAME = "username";
	private static final String APPLET_PASSWORD = "password";

	private boolean managedByCC = false;
	private boolean internalFrame = false;

	private RSCFrame rsc;
	private RSCInternalFrame rscInternalFrame;

	@Override
	protected void doInit() {

		CCExitListener ccExitListener = new CCExitListener() {
			@Override
			public void RSCExited() {
				CCSerialApplet.this.firePropertyChange("connection", "opened", "closed");
			}
		};

		// Added for every kind of frame.
		appletParameters.put( "HEARTBEAT", Boolean.TRUE.toString() );

		if (managedByCC) {
			if (internalFrame) {
				// The internal frame receives the exit listener through its constructor.
				rscInternalFrame = new RSCInternalFrame( appletParameters, ccExitListener, this );
			}
			else {
				rsc = new RSCFrame( appletParameters, WindowConstants.DISPOSE_ON_CLOSE );
			}
		}
		else
			try {
				// An unmanaged launch uses the constructor with the extra true argument. If it
				// fails, an error dialog is shown, the message is printed and no listener is
				// attached.
				rsc = new RSCFrame( appletParameters, true, WindowConstants.DISPOSE_ON_CLOSE );
			} catch (Exception e) {
				JOptionPane.showMessageDialog( this, "Error starting RSC", "Error", JOptionPane.ERROR_MESSAGE );
				System.out.println( e.getMessage() );
				return;
			}

		// Only an RSCFrame gets the listener here.
		if (rsc != null)
			rsc.setExitListener( ccExitListener );

	}

	@Override
	protected void setParameters() {
		appletParameters.setProperty("isCCLaunch", "true");

		String param = getParameter(CC_MANAGEDBYCC);
		 if(param != null) {
			 appletParameters.setProperty("managedByCC", param);
		 }
		// Boolean.valueOf gives false for null or anything other than "true" in any case, so a
		// missing parameter means unmanaged.
		managedByCC = Boolean.valueOf( param );

		internalFrame = Boolean.valueOf( getParameter( CC_INTERNAL_FRAME ) );

		// A session ID means the session key is passed along, plus proxy mode and connection ID
		// when present. Otherwise the username and password are passed.
		if (getParameter(CC_SESSIONID) != null) {
			appletParameters.setProperty("SXsessionID", getParameter(CC_SESSIONID) );
			appletParameters.setProperty("SXsessionKey", getParameter(CC_SESSIONKEY) );

			if (getParameter(CC_PROXY_MODE) != null)
				appletParameters.setProperty("SXproxymode", getParameter(CC_PROXY_MODE) );

			if (getParameter(CC_CONNECTION_ID) != null)
				appletParameters.setProperty("ConnectionId", getParameter(CC_CONNECTION_ID) );
		} else {
			appletParameters.setProperty("SXusername", getParameter( APPLET_USERNAME ) );
			appletParameters.setProperty("SXpassword", getParameter( APPLET_PASSWORD ) );
		}
		appletParameters.setProperty("SXhost", getParameter(CC_HOST) );
		appletParameters.setProperty("SXport", getParameter(CC_PORT) );
		appletParameters.setProperty("SXtarget", getParameter(CC_TARGET) );
		// The help root is derived from the same host parameter.
		appletParameters.setProperty("HELP_ROOT", Util.getAppletHelpRoot( getParameter(CC_HOST) ) );

		if ( getParameter(CC_POWER_CONTROL) != null ) {
			appletParameters.setProperty("PowerControl", getParameter(CC_POWER_CONTROL) );
		}
	}

	@Override
	protected void doDestroy() {
		// Either frame may be null, so each is checked, exited and cleared.
		if (rsc != null) {
			rsc.exit();
			rsc = null;
		}
		if (rscInternalFrame != null) {
			rscInternalFrame.exit();
			rscInternalFrame = null;
		}
	}

	@Override
	public Boolean connect() {
		// Any exception from the chosen frame's connect is reported as FALSE.
		try {
			if ( managedByCC && internalFrame )
				rscInternalFrame.connect();
			else
				rsc.connect();
			return Boolean.TRUE;
		}
		catch ( Exception e ) {
			return Boolean.FALSE;
		}
	}

	@Override
	public Component getFrameComponent() {
		if (managedByCC && internalFrame)
			return rscInternalFrame;
		else
			return rsc;
	}

	@Override
	public Boolean disconnect() {
		// Closes the chosen frame through exit and always reports TRUE.
		if ( managedByCC && internalFrame )
			rscInternalFrame.exit();
		else
			rsc.exit();
		return Boolean.TRUE;
	}
}
