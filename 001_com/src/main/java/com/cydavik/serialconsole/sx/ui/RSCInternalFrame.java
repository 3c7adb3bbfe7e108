/*
 * Embeds an RSCApplication in an internal frame with the same flow as the top-level console. The
 * application supplies the root pane, and frame closing is routed to its processExit. exit
 * disposes the frame and shuts the application down on a new thread before telling the exit
 * listener. An optional ObservableContainer is handed to the application; it receives a "pack"
 * notification whenever pack is called, and observers added through addObserver go to it.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Component;
import java.io.IOException;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class RSCInternalFrame extends JInternalFrame implements AbstractSerialConsole
{
    private RSCApplication rsc;
    
    private Properties properties;

    private boolean exited;
    
    private CCExitListener exitListener;
    
    private ObservableContainer observableContainer = null;
 
    /**
     * observableContainer may be null, as the three-argument constructor passes.
     */
    RSCInternalFrame( Properties properties, CCExitListener exitListener, Component owner, ObservableContainer observableContainer )
    {
        this.properties = properties;
        this.exitListener = exitListener;
        this.observableContainer= observableContainer;
        // The container, possibly null, is passed to the application so both work with the same
        // instance.
        rsc = new RSCApplication( this, this.observableContainer );
        
        setRootPane( rsc.getApplicationRoot(  ) );

        addInternalFrameListener( new InternalFrameAdapter()
        {
        	public void internalFrameClosing( InternalFrameEvent e )
        	{
        		rsc.processExit(  );
        	}
        } );
        rsc.focusTerminal(  );
  	     // closing is handled by the frame listener above
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    }
    
    RSCInternalFrame( Properties properties, CCExitListener exitListener, Component owner )
    {
    	this( properties, exitListener, owner, null );
    }

    public void exit(  )
    {
        // The exited flag makes the disposal thread start at most once; later calls return at
        // once.
        if ( exited )
            return;
        
        exited = true;
        
        new Thread (  )
            {
                 public void run(  )
                 {
                    dispose(  );
            
                    rsc.exit(  );
                    // The listener, which may be null, is told only after the application has
                    // exited.
                    if ( exitListener != null )
                        exitListener.RSCExited(  );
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

    public void setSuppressConfirmation( boolean suppress )
    {
        rsc.setSuppressConfirmation( suppress );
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

    /**
     * Each time the frame is shown, the application processes its banner, as in the top-level
     * frame.
     */
    public void setVisible( boolean visible )
    {
        super.setVisible( visible );
        
        if ( visible )
        {
            rsc.prosessBanner(  );
        }
        
    }
    
    public void addObserver (Observer o)
    {
    	// Without a container the observer is dropped without notice.
    	if ( observableContainer != null )
    		observableContainer.addObserver( o );
    }
    
    public void setDefaultFocus(  )
    {
    	rsc.focusTerminal(  );
    }
    
    public void syncScreeSize(  )
    {
    	rsc.syncScreenSize(  );
    }
    
    public void pack (  )
    {
    	// Observers see "pack" before the internal frame is laid out, since super.pack runs after
    	// the notification.
    	if ( observableContainer != null )
    		observableContainer.setObject( "pack" );
    	super.pack(  );
    }
}
