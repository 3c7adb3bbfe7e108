/*
 * An applet that hosts an RSCInternalFrame. setParameters copies the page parameters into
 * appletParameters under SX-prefixed keys, and doInit passes them to the frame together with an
 * ObservableContainer. connect reports failures without throwing: each is wrapped as an Exception
 * and set on the container, and connect returns Boolean.FALSE. The remaining methods forward
 * straight to the frame, so they require doInit to have created it.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.sxp.SXPException;
import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.cydavik.serialconsole.sx.util.Util;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Component;
import java.io.IOException;
import java.util.Observer;

import javax.swing.JOptionPane;

public class InternalFrameSerialApplet extends AbstractSApplet {

    /**
     * Names of the applet parameters read through getParameter.
     */
    private static final String HOST = "host";

    private static final String PORT = "TCPPort";

    private static final String TARGET = "target";

    private static final String SESSIONID = "SessionID";
        
    private static final String SESSIONKEY = "SessionKey";
    
    private RSCInternalFrame rscInternalFrame;
    private ObservableContainer observableContainer = null;

    protected void doInit() {
        try {
            // If construction fails, an error dialog is shown, the message is printed and
            // rscInternalFrame may stay null.
            observableContainer = new ObservableContainer("RSCApplicaton Container");
            rscInternalFrame = new RSCInternalFrame(appletParameters, null, this, observableContainer);
            rscInternalFrame.setSuppressConfirmation(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error starting RSC", "Error", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.getMessage());
        }
    }

    protected void setParameters() {

        appletParameters.setProperty("isMPCLaunch", "true");
        
        // Session ID and key are copied only when a SessionID parameter is present.
        if( getParameter(SESSIONID) != null ) {
            appletParameters.setProperty("SXsessionID", getParameter(SESSIONID));
            appletParameters.setProperty("SXsessionKey", getParameter(SESSIONKEY));
        }
        
        // Host, port and target are always copied; heartbeat is turned off, and the help root is
        // derived from the host.
        appletParameters.setProperty("SXhost", getParameter(HOST));
        appletParameters.setProperty("SXport", getParameter( PORT ));
        appletParameters.setProperty("SXtarget", getParameter( TARGET ) );

        appletParameters.setProperty("HEARTBEAT", Boolean.FALSE.toString());
        
        appletParameters.setProperty( "HELP_ROOT", Util.getAppletHelpRoot(getParameter(HOST)));
        
    }

    /**
     * The null check makes destroy harmless after a failed init, and clearing the field prevents a
     * second exit.
     */
    protected void doDestroy() {

        if(rscInternalFrame!=null) {
            rscInternalFrame.exit();
            rscInternalFrame=null;
        }
       
    }
    
    /**
     * Returns TRUE on success. Each of the three exception types goes to its matching notifyError
     * overload and returns FALSE.
     */
    public Boolean connect() {
        
        try {
            rscInternalFrame.connect();
            return Boolean.TRUE;
        } catch (ProfileException e) {
            notifyError(e);
            return Boolean.FALSE;
        } catch (AuthenticationException e) {
            notifyError(e);
            return Boolean.FALSE;
        } catch (IOException e) {
            notifyError(e);
            return Boolean.FALSE;
        }
        
    }
    
    /**
     * With an SXPException cause, a positive protocol code becomes a notification message
     * formatted with the target. Otherwise the cause's error code is used as the message. Any
     * other cause uses the exception's own message.
     */
    private void notifyError(ProfileException e) {
        if( e.getCause() instanceof SXPException) {
            SXPException c = (SXPException)e.getCause();
            if( c.getProtocolErrorCode() >0 ) {
                String errorMessage = Util.getNotificationMessage(c.getProtocolErrorCode(), new Object[] {appletParameters.getProperty("SXtarget")});
                observableContainer.setObject(new Exception(errorMessage));
            } else {
                observableContainer.setObject(new Exception(c.getErrorCode()));
            }
        } else {
            observableContainer.setObject(new Exception(e.getMessage()));
        }
    }
    
    private void notifyError(AuthenticationException e) {
        observableContainer.setObject(new Exception(e.getMessage()));
    }

    private void notifyError(IOException e) {
        observableContainer.setObject(new Exception(e.getMessage()));
    }

    public Component getFrameComponent() {
        return rscInternalFrame;
    }
    
    /**
     * Calls exit with no null check and returns TRUE whenever exit returns normally.
     */
    public Boolean disconnect()
    {
        rscInternalFrame.exit();
        return Boolean.TRUE;
    }


    public void addObserver(Observer observer) {
    
        rscInternalFrame.addObserver(observer);
    }
    
    public void setDefaultFocus() {
        rscInternalFrame.setDefaultFocus();
    }

    /**
     * Forwards to the frame's syncScreeSize method.
     */
    public void syncScreenSize()
    {
        rscInternalFrame.syncScreeSize();
    }
}
