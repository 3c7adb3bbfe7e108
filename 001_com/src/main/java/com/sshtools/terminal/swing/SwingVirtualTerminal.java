/*
 * Hosts a terminal emulation in a Swing panel and moves bytes between it and a transport. init
 * adds the emulation's scrolled panel to the layout. connect accepts only a
 * TerminalProtocolTranport, redraws the display, wraps the transport's streams in a receive
 * connector that feeds the emulation and a send connector that drains it, and starts both on the
 * Swing event thread. Registered session listeners hear of connection, disconnection, title
 * changes and each transferred chunk, always newest registration first.
 */
package com.sshtools.terminal.swing;

import com.sshtools.profile.ProfileTransport;
import com.sshtools.terminal.ITerminalEmulation;
import com.sshtools.terminal.IVDUDisplay;
import com.sshtools.terminal.InputStreamConnector;
import com.sshtools.terminal.OutputStreamConnector;
import com.sshtools.terminal.TerminalEmulationImpl;
import com.sshtools.terminal.TerminalProtocolTranport;
import com.sshtools.terminal.VirtualTerminal;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A virtual terminal implementation that can be added to a Swing
 * window.
 *
 */
public class SwingVirtualTerminal extends JPanel implements VirtualTerminal {
  static final int RING_COUNT = 4;

  // Private instance variables
  private Vector rings = new Vector();
  private Vector components = new Vector();
  private ITerminalEmulation emulation;
  private InputStream in;
  private OutputStream out;
  private InputStreamConnector rx;
  private OutputStreamConnector tx;
  /**
   * Single instances are kept so disconnect can remove the same listener objects that connect
   * added.
   */
  private SendStreamListener sendListener = new SendStreamListener();
  private ReceiveStreamListener receiveListener = new ReceiveStreamListener();
  private JPanel mainPanel;
  private Vector listeners = new Vector();
  private TerminalProtocolTranport transport;
  /**
   * Set while a disconnect is in progress, so a nested call made during that time does nothing.
   */
  private boolean isDisconnecting = false;
  private VirtualSessionManager sessionManager;

  /**
   * Creates a new instance of SwingVirtualTerminal.
   * 
   * @param c
   */
  public SwingVirtualTerminal(Container c) {
    super(new BorderLayout());
    emulation = new TerminalEmulationImpl(c);
    mainPanel = this;
  }
  
  /**
   * Until this runs, the panel holds no terminal view.
   */
  public void init(VirtualSessionManager sessionManager) {
      this.sessionManager = sessionManager;
      mainPanel.add(emulation.getPanelWithScrollbar(), BorderLayout.CENTER);
  }

  /**
   * Get the emulation.
   * 
   * @return emulation
   */
  public ITerminalEmulation getEmulation() {
    return emulation;
  }

  /**
   * Get the display.
   * 
   * @return display
   */
  public IVDUDisplay getDisplay() {
    return emulation.getDisplay();
  }

  /**
   * Connects the terminal to the given transport, which must be a
   * TerminalProtocolTranport, and starts transferring data between the
   * transport and the emulation.
   * 
   * @param transport transport to connect to
   */
  public void connect(ProfileTransport transport) {
      
    // Any other transport type is rejected before any state changes.
    if(!(transport instanceof TerminalProtocolTranport))
        throw new IllegalArgumentException(getClass().getName() + " only supports " + TerminalProtocolTranport.class.getName() + " to connect to a resource, you supplied an instance of " + transport.getClass().getName());

    this.transport = (TerminalProtocolTranport) transport;
    
    // The display is redrawn before the new streams start writing into the emulation.
    reset();

    in = this.transport.getInputStream();
    out = this.transport.getOutputStream();

    rx = new InputStreamConnector();
    // The receive connector uses the emulation's charset, so incoming bytes are decoded the same
    // way the emulation expects.
    rx.setCharset(getEmulation().getCharsetName());
    rx.addListener(receiveListener);
    tx = new OutputStreamConnector();
    tx.addListener(sendListener);

    // When connect is called off the event thread, it returns before the streams start, so
    // listeners hear connected later.
    if(SwingUtilities.isEventDispatchThread()) {
        doStartStreams();
    } else {
        // Start the streams on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                doStartStreams();
            } 
        });
    }        
  }
  
  protected void doStartStreams() {
    // Transport input flows into the emulation, and whatever the emulation produces flows out to
    // the transport.
    rx.connect(in, emulation.getTerminalOutputStream());
    tx.connect(emulation.getTerminalInputStream(), out);
    fireConnected();
    // The title reflects isConnected, so it is normally the profile name at this point.
    fireTitleChanged(getTitle());
  }
  
  public void disconnect(boolean fireEvents) {
  	// Before any connect, nothing is closed or notified. With fireEvents false, the session is
  	// closed but listeners are not notified.
  	if(transport!=null) {
  		if(!isDisconnecting) {
	      	isDisconnecting = true;
	      	if(tx != null) {
	      		tx.close();
	      		tx.removeListener(sendListener);
	      	}
	      	if(rx != null) {
	      		rx.close();
	      		rx.removeListener(receiveListener);
	      	}
	      	try {
	      		transport.disconnect();
	        } catch(IOException e) {
	        	// A failed transport disconnect is only printed, and listeners are still notified.
	        	e.printStackTrace();
	        }
	  		// With fireEvents false, the session is closed silently.
	  		if(fireEvents) {
	  			fireDisconnected();
	  			fireTitleChanged(getTitle()); 
	  		}
	  	}
  	}
  	// The flag is cleared after every call, including calls made before any connect.
  	isDisconnecting = false;
  }
  
  public ProfileTransport getTransport() {
	  return transport;
  }
  
  public void addVirtualSessionListener(VirtualSessionListener l) {
	  listeners.addElement(l);
  }
  
  public void removeVirtualSessionListener(VirtualSessionListener l) {
	  listeners.removeElement(l);
  }

  private void fireTitleChanged(String title) {
	  // Iterating backwards lets a listener remove itself during its callback without another
	  // listener being skipped.
	  for(int i=listeners.size()-1; i>=0; i--)
		  ((VirtualSessionListener)listeners.get(i)).titleChanged(this, title);
  }
  
  private void fireConnected() {
	  for(int i=listeners.size()-1; i>=0; i--)
		  ((VirtualSessionListener)listeners.get(i)).connected(this);
  }
  
  private  void fireDisconnected() {
	  for(int i=listeners.size()-1; i>=0; i--)
		  ((VirtualSessionListener)listeners.get(i)).disconnected(this);
  }
  
  class SendStreamListener implements OutputStreamConnector.OutputStreamConnectorListener {
	  public void connectorClosed(OutputStreamConnector tx) {
	  }

	  /**
	   * Each chunk written to the transport is reported to listeners as dataSent, with only the
	   * first len bytes of buf valid.
	   */
	  public void dataTransfered(byte[] buf,int len) {
		  for(int i=listeners.size()-1; i >= 0; i--)
			  ((VirtualSessionListener)listeners.get(i)).dataSent(SwingVirtualTerminal.this, buf, len); 
	  }    
  }

  class ReceiveStreamListener implements InputStreamConnector.InputStreamConnectorListener {
	  public void connectorClosed(InputStreamConnector connector) {
		  // When the incoming stream closes, the terminal disconnects itself and notifies
		  // listeners.
		  disconnect(true);
	  }
	  
	  public void dataTransfered(byte[] buf,int len) {
		  for(int i=listeners.size()-1; i >= 0; i--)
			  ((VirtualSessionListener)listeners.get(i)).dataReceived(SwingVirtualTerminal.this, buf, len); 
	  }
  }

  public void reset() {
    getDisplay().redraw();
  }

  public String getTitle() {
	// A connected session whose profile is named "prod" gives "prod". A connected session with no
	// profile, or an unnamed one, gives a placeholder. Anything not connected gives
	// "Disconnected".
	return isConnected() ? (transport==null || transport.getProfile()==null || transport.getProfile().getName()==null ? "<Unamed>" : transport.getProfile().getName()) : "Disconnected"; 
  }
  
  public boolean isConnected() {
	// False before the first connect, then it follows the transport's own state.
	return getTransport()!=null && getTransport().isConnected(); 
  }
  
  public VirtualSessionManager getVirtualSessionManager() {
	return sessionManager; 
  }
  public OutputStreamConnector getOutputStreamConnector() {
	// Null until connect has run.
	return tx; 
  }
}
