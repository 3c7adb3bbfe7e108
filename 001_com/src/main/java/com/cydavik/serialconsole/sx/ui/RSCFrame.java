/*
 * Hosts an RSCApplication in a top-level window, which supplies the root pane and size, and routes
 * window closing, connecting, showing and exit to it. Closing the window calls processExit on the
 * application instead of closing directly. exit later disposes the frame on a separate thread,
 * shuts the application down, and then either ends the JVM or notifies an exit listener. A status
 * field starts at StatusConnecting and is otherwise only read and written through its accessors.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.Util;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;

public class RSCFrame extends JFrame implements AbstractSerialConsole
{
    private RSCApplication rsc;
    
    private Properties properties;

    private boolean exited;
    
    private CCExitListener exitListener;

	private int	closeOperation;
	private int status = 0;
    /**
     * Status codes stored in status; of these, this class itself only sets StatusConnecting.
     */
    static final int StatusConnected = 1;
    static final int StatusConnecting = 2;
    static final int StatusSwitching = 3;
    static final int StatusClosing = 4;

    RSCFrame( Properties properties, int closeOperation )
    {
        this.setStatus( StatusConnecting );

        this.properties = properties;
        
        rsc = new RSCApplication( this );
        
        this.setRootPane( rsc.getApplicationRoot() );
        
        // The frame takes the application's size first, then pack resizes it to the preferred
        // sizes of its contents.
        setSize( rsc.getSize() );
        pack();
        
        // centering window on screen
        //
        Dimension mysize = this.getSize(  );
        int freespace = getToolkit(  ).getScreenSize(  ).height -
            mysize.height;

        if ( ( freespace / 2 ) >= 0 ) {
            this.setLocationRelativeTo( null ); // center of screen
        }
        
        addWindowListener( new WindowAdapter()
            {
                public void windowClosing( WindowEvent e )
                {
                    rsc.processExit();
                }
            });
        rsc.focusTerminal();
        this.closeOperation = closeOperation;
        // Closing must go through rsc.processExit in the listener above, so the caller's close
        // operation is only kept for exit, where EXIT_ON_CLOSE ends the JVM.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        setIconImage( ( Util.getImageIcon("company_header.gif",
        			this)).getImage() );
    }


    public RSCFrame( Properties properties, boolean connectNow, int closeOperation )
        throws ProfileException, AuthenticationException, IOException
    {
        this( properties, closeOperation );
        
        // If connect throws, the exception reaches the caller and the frame is never made visible.
        if ( connectNow )
        {
            connect();
            setVisible( true );
        }
    }


    public synchronized void exit(  )
    {
        // Close logging if need be.
        rsc.stopLogging( );
        // stopLogging runs on every call, but the exited flag lets the rest run at most once per
        // frame.
        if (exited)
            return;
        
        exited = true;
        
        new Thread( "RSC Frame Exit Thread" )
            {
                 public void run(  )
                 {
                    dispose(  );         
                    
                    rsc.exit(  );
                    
            		// With EXIT_ON_CLOSE the JVM stops here, so the exit listener below is reached
            		// only for other close operations.
            		if ( closeOperation == JFrame.EXIT_ON_CLOSE )
            	    {	            	
                        System.exit( 0 );
            	    }
                    
                    if ( exitListener != null )
                    {
                        exitListener.RSCExited(  );
                    }
                 }
            }.start(  );
    }


    /**
     * Return the connection property
     * 
     * @param key key for the property
     * @return the value
     */
    public String getConnectionProperty( String key )
    {
        return properties.getProperty( key );
    }

    
    void connect(  )
        throws ProfileException, AuthenticationException, IOException
    {
        rsc.connect(  );
        
        setTitle( rsc.getTitle(  ) );
    }


    void disconnect(  )
    {
        rsc.disconnect(  );
    }


    void setExitListener( CCExitListener exitListener )
    {
        this.exitListener = exitListener;
    }

    public void setVisible( boolean visible )
    {
        super.setVisible( visible );
        
        if ( visible )
        {
            // Each time the frame is shown, including from the connectNow constructor, the
            // application processes its banner.
            rsc.prosessBanner(  );
        }
    }


	public RSCApplication getRSCApplication() {
		return rsc;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}
}
