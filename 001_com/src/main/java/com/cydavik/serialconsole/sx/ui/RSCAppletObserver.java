package com.cydavik.serialconsole.sx.ui;

import java.util.Observable;
import java.util.Observer;

class RSCAppletObserver implements Observer {
    private SerialConsoleKSXApplet applet;

    
    /**
     * C'tor
     * @param applet applet notified when a session exits
     */
    public RSCAppletObserver( SerialConsoleKSXApplet applet ) {
        this.applet = applet;
    }
    
    
    /**
     * This method is called whenever the observed object is changed. An
     * application calls an <tt>Observable</tt> object's
     * <code>notifyObservers</code> method to have all the object's
     * observers notified of the change.
     *
     * @param o   the observable object.
     * @param arg the argument passed to the <code>notifyObservers</code>
     *            method.
     */
    public void update( Observable o, Object arg ) {
        // Only "Exited" messages are handled; the session id is whatever follows the last
        // underscore.
        if ( arg.toString( ).startsWith( "Exited" ) ) {
            int separatorPos = arg.toString( ).lastIndexOf( "_" );
            // falls back to the separator position if the id can't be parsed
            int sessionID = separatorPos;
            try {
                sessionID = Integer.parseInt(
                    arg.toString( ).substring( separatorPos + 1 ) );
            } catch ( NumberFormatException ne ) {
                ne.printStackTrace( );
            }
            applet.rscDisconnected( sessionID );
        }
    }
}
