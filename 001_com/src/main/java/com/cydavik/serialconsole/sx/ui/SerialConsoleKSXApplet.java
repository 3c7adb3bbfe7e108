/*
 * Hosts several serial console sessions that the page's JavaScript drives through public methods.
 * connect builds the latest connection parameters under the applet's monitor, sets the background
 * SerialAppletThread's valid-awake flag and notifies that monitor. getConnectionParameters and
 * getCurrentPort read that state back, and getOpenSerialPortsMap exposes the frames keyed by
 * Integer target. rscConnected and rscDisconnected update that map and call browser window
 * functions of the same names through the static JSObject. doInit must run first, because connect
 * uses the thread it starts and addObserver uses the container it creates.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.cydavik.serialconsole.sx.util.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

/**
 *
 * <p>Title: Serial Appliance Console</p>
 * <p>Description: One applet for several Serial Appliance Console sessions</p>
 */

public class SerialConsoleKSXApplet extends AbstractSApplet
{
    /**
     * Target number from the most recent connect call.
     */
    private int targetPort = 0;
    private Properties connectionParameters = null;
    private SerialAppletThread serialAppletThread = null;
    /**
     * Maps an Integer target number to its RSCFrame; every method here reads or changes it while
     * holding the applet's monitor.
     */
    private HashMap openPortsMap = new HashMap();
    /**
     * Static, so one window handle is shared by every instance of this class.
     */
    protected static JSObject serialAppletWindow = null;
    RSCFrame rscFrame;
    private ObservableContainer observableContainer = null;  
    
     
    public void doInit()
    {
    	//create the observableobject container to register the SerialMediator in 
    	 observableContainer = new ObservableContainer("RSCApplicaton Container");

        // The thread receives this applet and is started before the window handle is fetched.
        serialAppletThread = new SerialAppletThread(this);
        serialAppletThread.start();
        initializeJSObjects();
    }


    public void doDestroy()
    {
        // The terminate flag is set before notifyAll on the applet's monitor, so a thread waiting
        // on this applet wakes and can see it.
        if (serialAppletThread != null)
        {
            serialAppletThread.setTerminate(true);
            synchronized(this)
            {
                notifyAll();
            }
            serialAppletThread = null;
        }
        if (openPortsMap != null)
        {
            synchronized (this)
            {
            	// Each open frame's application stops logging before it exits, so the log file
            	// gets its closing line.
            	for ( RSCFrame rscFrame : (Collection<RSCFrame>) openPortsMap.values() )
            	{
                	if (rscFrame != null)
                	{
                		rscFrame.getRSCApplication().stopLogging();
                    	rscFrame.getRSCApplication().exit();
                	}
            	}
            }
        }
        if (serialAppletWindow != null)
        {
            serialAppletWindow = null;
        }
    }


    /**
     * No page parameters are read; each session's values arrive through connect instead.
     */
    protected void setParameters()
    {
        //nop;
    }


    public void connect(String host, int port, int target, String sessionID, String sessionKey)
    {
    	if (  "Connection_limit_exceded".equalsIgnoreCase(sessionID) 
    		|| "Connection_limit_exceded".equalsIgnoreCase(sessionKey) )
    	{
    		JOptionPane.showMessageDialog(  this,
					SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage()).getString("connection_limit_exceded"), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);
    	}
    	else
    	{
        synchronized(this)
        {
            // Every call replaces the whole Properties object, so only the latest request is held.
            connectionParameters = new Properties();
            connectionParameters.setProperty(
                "HELP_ROOT",
                Util.getAppletHelpRoot(host));
        connectionParameters.setProperty(
            "SXsessionID",
            sessionID);
        connectionParameters.setProperty(
            "SXsessionKey",
            sessionKey);

            connectionParameters.setProperty(
                "SXhost",
                host);
            connectionParameters.setProperty(
                "SXport",
                Integer.toString(port));
            connectionParameters.setProperty(
                "SXtarget",
                Integer.toString(target));
            targetPort = target;
            // The flag is set inside the same synchronized block as notifyAll, so a woken waiter
            // sees it together with the new parameters.
            serialAppletThread.setValidAwake(true);
            this.notifyAll();
        }
        }
    }


    public void disconnect(int target)
    {
        synchronized(this)
        {
            // Integer keys compare by value, so a fresh Integer finds the entry stored for that
            // target.
            RSCFrame rscFrame = (RSCFrame)openPortsMap.get(new Integer(target));
            if (rscFrame != null)
            {
                // The frame is marked as closing before its application exits; rscDisconnected
                // then removes the map entry and tells the page. Re-entering the monitor there is
                // allowed because Java monitors are reentrant.
                rscFrame.setStatus(RSCFrame.StatusClosing);
                rscFrame.getRSCApplication().exit();
                rscFrame.dispose();
                rscDisconnected(target);
            }
        }
    }


    public void initializeJSObjects()
    {
        serialAppletWindow = JSObject.getWindow(this);
    }

    /**
     * Builds a string with one "target_status " entry per open frame. For example, a frame whose
     * SXtarget is "3" and whose status is S adds "3_S ". Entries follow HashMap iteration order,
     * not target order, and the string ends with a space.
     */
    public String getUsedSerialPorts()
    {
        String usedPorts = new String("");
        synchronized(this)
        {
        	int i = 1;
        	for ( RSCFrame rscFrame : (Collection<RSCFrame>) openPortsMap.values() )
        	{
                if (rscFrame != null)
                {
                    usedPorts += rscFrame.getConnectionProperty("SXtarget") + "_" + rscFrame.getStatus() + " ";
                }
                i++;
        	}
        }
        return usedPorts;
    }


    public void rscConnected(int target) // connected
    {
        synchronized(this)
        {
            // mark the frame of the connected target as connected
            RSCFrame rscFrame = (RSCFrame)openPortsMap.get(new Integer(target));
            if (rscFrame != null)
            {
                rscFrame.setStatus(RSCFrame.StatusConnected);
            }
        }
        // target - new connected serial target
        try
        {
            // The call passes no arguments; a failure is printed but does not undo the status
            // change made above.
            serialAppletWindow.call("rscConnected", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void rscDisconnected(int target) //disconnected
    {
        synchronized(this)
        {
            // remove the frame of the disconnected target
            openPortsMap.remove(new Integer(target));

        }
        try

        {
            serialAppletWindow.call("rscDisconnected", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    public Properties getConnectionParameters()
    {
        // Returns the object stored by the latest connect, or null before any connect.
        return connectionParameters;
    }


    public HashMap getOpenSerialPortsMap()
    {
        // Returns the map itself, so outside readers or writers should hold the applet's monitor
        // as the methods here do.
        return openPortsMap;
    }
    public int getCurrentPort()
    {
        return targetPort;
    }

    public void setRscFrame(RSCFrame rscFrame)
    {
        // Stores the frame only in this field; openPortsMap is not changed.
        this.rscFrame = rscFrame;
    }
    
    public void addObserver(Observer observer){
    	// Depends on doInit having created the container.
    	observableContainer.addObserver(observer);
    }
    
    public ObservableContainer getobservableContainer(){
    	return observableContainer;
    }
    
}
