/*
 * Keeps one TCP connection to an RDM server service and matches each synchronous request to its
 * reply. initialize starts a ConnectionWorkerThread before it loads the service classes by
 * reflection, so replies can already be read while each service's getInfo(this) runs. send queues
 * a Command in m_CompletionQueue, writes through the worker, and blocks on the Command. The worker
 * thread calls _receive, which wakes the oldest pending Command whose request root name matches
 * the reply's root name. Replies that match no Command go to the registered receive handlers. The
 * completion queue is locked on itself, while the handler tables and the notify connection are
 * locked on the Connection instance.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.rdm.RdmFatalException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.StringEnumerationImpl;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import org.xml.sax.SAXException;

/**
 * RDM Connection object, is an endpoint to the
 * server, an can pipeline commands.
 */
public class Connection
        implements com.cydavik.protocol.rdm.Connection
{
    private static final Logger log = Logger.getLogger (Connection.class.getName());

    // Driver used to create Connection object
    protected Driver m_Driver = null;

    // TCP Socket to RDM Service
    protected Socket m_Socket = null;

    // Device Information
    protected DeviceInfo m_DeviceInfo = null;

    // Reader Thread read incomming data and signals
    protected ConnectionWorkerThread m_Worker = null;

    /**
     * Pairs one outgoing request with its reply or failure. The instance is also the monitor: send
     * waits on it, and the worker thread fills in the result and exception and calls notify while
     * holding the same lock.
     */
    class Command
    {
        public TreeNode sendData = null;
        public TreeNode resultData = null;
        public Throwable exception = null;

        public Command ( TreeNode data )
        {
            sendData = data;
        }

        public void setResult (TreeNode result)
        {
            resultData = result;
        }

        public TreeNode getResult ()
        {
            return resultData;
        }

        public TreeNode get ()
        {
            return sendData;
        }

        public Throwable getException ()
        {
            return exception;
        }

        public void setException (Throwable exception)
        {
            this.exception = exception;
        }
    }


    // Queue of Commands that where send to
    // the device.
    protected LinkedList m_CompletionQueue = new LinkedList ();

    // Hashtable of services of this connection
    protected Hashtable m_Services = new Hashtable ();

    // Table of Receive Handlers that handle async received
    // messages
    protected Hashtable m_NamedRecHandlers = new Hashtable ();
    protected LinkedList m_UnnamedRecHandlers = new LinkedList ();

    /**
     * Created lazily by getNotifyConnection and closed together with this connection in close.
     */
    protected NotifyConnection m_NotifyConnection = null;

    /**
     * Logs only at full-debug level. The caller must already have set m_Socket, because a null
     * socket would throw here.
     */
    protected void dumpSocketState () {
    	
    	if (log.isFullDebugEnabled ()) {
	    	StringBuffer buf = new StringBuffer (); 
	    	buf.append ("Connection socket state:\n");
	    	buf.append ("Socket.isConnected() = " + m_Socket.isConnected ());
	    	buf.append ("\nSocket.isClosed() = " + m_Socket.isClosed ());
	    	buf.append ("\nSocket.isBound() = " + m_Socket.isBound ());
	    	buf.append ("\nSocket.isInputShutdown() = " + m_Socket.isInputShutdown ());
	    	buf.append ("\nSocket.isOutputShutdown() = " + m_Socket.isOutputShutdown ());
	    	log.full (buf);
    	}
    }

    public String toString ()
    {
        return "Connection(Socket=" + (m_Socket != null? m_Socket.toString ():"null") + ")";
    }

    /**
     * Creates a synchronous connection
     * 
     * @param driver used to open the notify connection
     * @param socket TCP socket to the RDM server service
     * @param deviceInfo device information
     * @throws IOException
     * @throws RdmException
     */
    protected Connection (Driver driver, Socket socket, DeviceInfo deviceInfo, String serviceClasses[])
            throws IOException, RdmException
    {
        m_Driver = driver;
        initialize (socket, deviceInfo, serviceClasses);
    }

    protected Connection (Driver driver, Socket socket, DeviceInfo deviceInfo)
            throws IOException, RdmException
    {
        m_Driver = driver;
        initialize (socket, deviceInfo, Driver.SERVICE_CLASSES);
    }

    /**
     * Sets the socket and device info before it creates the worker, because the worker's
     * constructor opens the socket's streams right away. The worker keeps running even when no
     * service classes are given.
     */
    protected void initialize (Socket socket, DeviceInfo deviceInfo, String serviceClasses[])
            throws IOException, RdmException
    {
        m_Socket = socket;
        dumpSocketState ();
        m_DeviceInfo = deviceInfo;

        m_Worker = new ConnectionWorkerThread (this);
        m_Worker.startWorker ();


        if (serviceClasses == null) return;

        for (int i = 0; i< serviceClasses.length; i++)
        {
            Class serviceClass = null;
            Service service = null;
            try
            {
                // Any reflection failure, such as a missing class, no public no-arg constructor or
                // a failed cast to Service, is logged at debug level and that entry is skipped.
                // The remaining classes are still loaded.
                serviceClass = Class.forName (serviceClasses[i]);
                service = (Service)serviceClass.newInstance ();
            }
            catch (Exception e)
            {
                log.debug ("Unable to enumerate service '" + serviceClasses[i] + "'!", e);
                // Ignore error
            }


            if (service != null)
            {
                // A service that returns null info is left out of m_Services, so createService
                // will later reject its name.
                com.cydavik.protocol.rdm.ServiceInfo info = service.getInfo (this);
                if (info != null)
                {
                    log.full ("Service: <" + info.getName () + "> " + info.getDescription () + ", Server Version " + info.getServerMajorVersion () + "." + info.getServerMinorVersion ());
                    // Names are stored in lower case, so all lookups ignore case. When two classes
                    // report the same name, the one loaded later replaces the earlier one.
                    m_Services.put (info.getName ().toLowerCase (), info);
                }
            }
        }
    }

    /**
     * Forces the notify connection to be created now rather than on its first use.
     */
    public void configureNotifyConnection () throws IOException, RdmException 
    {
    	this.getNotifyConnection ();
    }
    
    /**
     * Get underlying TCP socket
     * 
     * @return returns socket object of connection
     */
    public Socket getSocket ()
    {
        return m_Socket;
    }

    /**
     * Runs at most once per connection, because later calls return the cached instance. Once the
     * socket is closed it returns null when no notify connection exists yet. It needs the
     * "session" service and its current session to open the notify link.
     */
    protected synchronized NotifyConnection getNotifyConnection ()
        throws RdmException, IOException
    {
        if (m_NotifyConnection == null && !isClosed ()) {
            SessionService sessionService = null;
            sessionService = (SessionService)createService ("session");

            Session session = (Session)sessionService.getCurrentSession ();

            // Create Notify connection
            m_NotifyConnection = m_Driver.notifyConnect (session, 120000, 120000);
        }

        return m_NotifyConnection;
    }

    /**
     * Closes underlying communication socket
     * 
     * @throws RdmException
     */
    public synchronized void close ()
            throws IOException, RdmException
    {
        // Closes the notify connection first, then the socket, which ends a blocked read in the
        // worker, and then sets the worker's interrupt flag. Each step is skipped when it has
        // already been done, so calling close twice only repeats the checks.
        if (m_NotifyConnection != null) m_NotifyConnection.close ();
        if (!m_Socket.isClosed ()) m_Socket.close ();
        if (!m_Worker.isInterrupted ()) m_Worker.stopWorker ();
    }

    /**
     * Create service object for this connection
     * 
     * @param serviceName valid service name
     * @return service object
     * @throws RdmException
     */
    public com.cydavik.protocol.rdm.Service createService (String serviceName)
            throws RdmException
    {
        // An unknown name raises R0001, and a ServiceInfo that cannot create an instance raises
        // R0002. Every successful call returns a new Service object.
        ServiceInfo si = (ServiceInfo)m_Services.get (serviceName.toLowerCase ());
        if (si == null)
        {
            log.error ("Invalid ServiceName='" + serviceName + "'");
            throw RdmException.createRDMException ("R0001", m_DeviceInfo, new Object[]{serviceName});
        }
        else
        {
            Service service = si.newInstance ();
            if (service == null)
            {
                log.error ("Unable to create instance of Service with name='" + serviceName + "'");
                throw RdmException.createRDMException ("R0002", m_DeviceInfo, new Object[]{serviceName});
            }
            else
            {
                // The info is set before connect, so the service can already see its ServiceInfo
                // while it attaches to this connection.
                service.setInfo (si);
                service.connect (this);
                return service;
            }
        }
    }

    /**
     * Get service info for service of this connection
     * 
     * @param serviceName valid service name
     * @return service info object
     * @throws RdmException
     */
    public com.cydavik.protocol.rdm.ServiceInfo getServiceInfo (String serviceName)
            throws RdmException
    {
        // Unlike createService, an unknown name gives null here instead of an exception.
        return (com.cydavik.protocol.rdm.ServiceInfo)m_Services.get (serviceName.toLowerCase ());
    }

    /**
     * Get supported services of this connection
     * 
     * @return string enumeration
     * @throws RdmException
     */
    public StringEnumeration getSupportedServices ()
            throws RdmException
    {
        // The keys are the lower-cased service names stored by initialize, not the names as the
        // services reported them.
        return new StringEnumerationImpl (m_Services.keys ());
    }

    /**
     * Check if connection is closed
     * 
     * @return true if connection is closed
     * @throws RdmException
     */
    public synchronized boolean isClosed ()
            throws RdmException
    {
        // Closed means only that the socket is closed. The state of the worker and of the notify
        // connection is not checked.
        return m_Socket.isClosed ();
    }

    /**
     * Fails fast with fatal R0010 on a closed socket. When a write fails, the whole connection is
     * closed and the same fatal error is raised, so a single failed write makes the connection
     * unusable.
     */
    protected void _send (TreeNode data)
        throws IOException
    {
        if (isClosed ()) {
            throw RdmFatalException.createRDMFatalException ("R0010", m_DeviceInfo);
        }
        
        try {
            m_Worker.send (data);
        }
        catch (IOException se)
        {
            log.debug ("Unable to send data!", se);
            
            try {
                close ();    
            }
            catch (Exception dummye) {
                // Ignore Error
            }
            
            throw RdmFatalException.createRDMFatalException ("R0010", m_DeviceInfo);
        }
    }

    /**
     * Receive operation for service
     * 
     */
    protected void receive (TreeNode data)
    {
        // Named handlers for the reply's root name are tried first, then the unnamed ones. The
        // first handler that returns true consumes the message and stops dispatch. Each list is
        // copied under the lock, so handlers can register or unregister during the callback
        // without disturbing the iteration. A null message is dropped.
        if (data != null)
        {
            if (data.getName () != null)
            {
                LinkedList regList = null;
                synchronized (this)
                {
                    regList = (LinkedList)m_NamedRecHandlers.get (data.getName ().toLowerCase ());
                    if (regList != null) regList = new LinkedList (regList);
                }
                if (regList != null)
                {
                    ListIterator iter = regList.listIterator ();
                    while (iter != null && iter.hasNext ())
                    {
                        ServiceReceiveHandler receiveHandler = (ServiceReceiveHandler)iter.next ();
                        if (receiveHandler.receive (data)) return;
                    }
                }
            }

            LinkedList unnamedList = null;
            synchronized (this)
            {
                unnamedList = new LinkedList (m_UnnamedRecHandlers);
            }
            ListIterator iter = unnamedList.listIterator ();
            while (iter != null && iter.hasNext ())
            {
                ServiceReceiveHandler receiveHandler = (ServiceReceiveHandler)iter.next ();
                if (receiveHandler.receive (data)) return;
            }
        }
    }

    /**
     * Runs on the worker thread. Commands are appended in send order, so when two pending requests
     * share a root name the older one gets this reply. Example: two pending <status> requests, the
     * first <status> reply wakes the first sender. A reply that matches no Command falls through
     * to receive.
     */
    protected void _receive (TreeNode data)
    {
        synchronized (m_CompletionQueue)
        {
            ListIterator iter = m_CompletionQueue.listIterator ();
            while (iter != null && iter.hasNext ())
            {
                Command cmd = (Command)iter.next ();
                TreeNode sdata = cmd.get ();

                if (data != null && sdata != null && data.getName () != null)
                {
                    if ((data.getName ().equalsIgnoreCase (sdata.getName ())))
                    {
                        // Notify other thread
                        iter.remove ();
                        synchronized (cmd)
                        {
                            cmd.setResult (data);
                            cmd.notify ();
                        }

                        return;
                    }
                }
            }
        }

        // Handle receive asynchron
        receive (data);
    }

    /**
     * Send operation for connection
     * 
     */
    public TreeNode send (TreeNode data)
            throws IOException, RdmException
    {
        // A null request sends nothing and returns null without queuing anything.
        if (data == null)
            return null;

        Command cmd = new Command (data);

        synchronized (m_CompletionQueue)
        {
            // Queued before the write so that a reply arriving immediately after _send still finds
            // its Command.
            m_CompletionQueue.addLast (cmd);
        }

        _send (data);

        try
        {
            synchronized (cmd)
            {
                // Waits at most the driver's response timeout, unless a result or exception is
                // already set. The caller then sees a result only if it was already set.
                if (cmd.getResult () == null && cmd.getException () == null)
                    cmd.wait (m_Driver.getWaitForCMDResponse ());
            }

            // Routes a reported receive error into the catch block below, so it is handled the
            // same way as an interrupt.
            if (cmd.getException() != null)
            {
                //There where an error in the message, throw an error
                throw new InterruptedException();
            }

            // OK Message was received
        } catch (InterruptedException ie)
        {
            // No exception set means the wait itself was interrupted, which raises R0003. When the
            // stored exception's cause is a SAXException nothing is thrown, and the partial tree
            // set by the worker is returned. An IOException is rethrown as it is, and any other
            // exception is wrapped in an IOException.
            if (cmd.getException () == null)
                // Timeout
                throw RdmException.createRDMException ("R0003", m_DeviceInfo);
            else if (cmd.getException().getCause() instanceof SAXException)
            {
                // Problem on the response
            }
            else if (cmd.getException() instanceof IOException)
                throw (IOException)cmd.getException();
            else
            {
                IOException exc = new IOException(cmd.getException().getMessage());
                exc.initCause(cmd.getException());
                throw exc;
            }
        }
        finally
        {
            // Removes the Command when the wait ended without a matching reply, so a late reply
            // cannot be handed to it.
            synchronized (m_CompletionQueue)
            {
                m_CompletionQueue.remove (cmd);
            }
        }

        // Null when the wait ran out with no reply and no exception.
        return cmd.getResult ();
    }


    /**
     * A non-fatal error for a known root name fails only the oldest pending Command with that
     * request name. For example, a parse error in a <status> reply wakes only the <status> sender.
     * A fatal error, or one with no root name or no match, fails every pending Command. Each woken
     * sender gets both the partial tree and the exception.
     */
    protected void _receiveExceptionOccured (Throwable e, boolean isFatal, TreeNode data, String rootNodeName)
    {
        boolean msgFound = false;
        if (!isFatal && rootNodeName != null && rootNodeName.length() > 0) {
            synchronized (m_CompletionQueue)
            {
                ListIterator iter = m_CompletionQueue.listIterator ();
                while (iter != null && iter.hasNext ())
                {
                    Command cmd = (Command)iter.next ();
                    TreeNode sdata = cmd.get ();
                    
                    if (sdata != null) {
                        if (rootNodeName.equalsIgnoreCase(sdata.getName ())) {
                                    // Notify other thread
                                    iter.remove ();
                                    synchronized (cmd)
                                    {
                                        cmd.setResult (data);
                                        cmd.setException (e);
                                        cmd.notify ();
                                    }
                                    msgFound = true;
                                    break;
                        }
                    }
                }
            }
        }

        if (!msgFound) {
            synchronized (m_CompletionQueue)
            {
                ListIterator iter = m_CompletionQueue.listIterator ();
                while (iter != null && iter.hasNext ())
                {
                    Command cmd = (Command)iter.next ();
                    // Notify other thread
                    iter.remove ();
                    synchronized (cmd)
                    {
                        cmd.setResult (data);
                        cmd.setException (e);
                        cmd.notify ();
                    }
                }
            }
        }
    }    
    
    /**
     * Get Information about device
     * 
     * @return device info object
     */
    public DeviceInfo getDeviceInfo ()
    {
        return m_DeviceInfo;
    }


    /**
     * A null name registers the handler for every message. Names are lower-cased, and a handler
     * already in the list is not added again, so registering twice does not deliver a message
     * twice.
     */
    protected synchronized void registerReceiveHandler (String receiveNodeName, ServiceReceiveHandler receiveHandler)
    {
        if (receiveHandler == null) return;
        
        LinkedList regList = null;
        if (receiveNodeName != null)
        {
            regList = (LinkedList)m_NamedRecHandlers.get (receiveNodeName.toLowerCase ());
            if (regList == null)
            {
                regList = new LinkedList ();
                m_NamedRecHandlers.put (receiveNodeName.toLowerCase (), regList);
            }
        }
        else
        {
            regList = m_UnnamedRecHandlers;
        }

        if (!regList.contains (receiveHandler))
            regList.addLast (receiveHandler);
    }


    /**
     * Removes the handler only from the list for this name. An unknown name leaves an empty list
     * registered under it.
     */
    protected synchronized void unregisterReceiveHandler (String receiveNodeName, ServiceReceiveHandler receiveHandler)
    {
        if (receiveHandler == null) return;

        LinkedList regList = null;
        if (receiveNodeName != null)
        {
            regList = (LinkedList)m_NamedRecHandlers.get (receiveNodeName.toLowerCase ());
            if (regList == null)
            {
                regList = new LinkedList ();
                m_NamedRecHandlers.put (receiveNodeName.toLowerCase (), regList);
            }
        }
        else
        {
            regList = m_UnnamedRecHandlers;
        }

        regList.remove (receiveHandler);
    }


    /**
     * Removes the handler from every named list and from the unnamed list, for a handler that goes
     * away completely.
     */
    protected synchronized void unregisterReceiveHandler (ServiceReceiveHandler receiveHandler)
    {
        Enumeration e = m_NamedRecHandlers.elements ();
        while (e.hasMoreElements ())
        {
            LinkedList regList = (LinkedList)e.nextElement ();
            regList.remove (receiveHandler);
        }

        m_UnnamedRecHandlers.remove (receiveHandler);
    }

    /**
     * Sets the read timeout that the worker's blocked reads use. The worker ignores each resulting
     * SocketTimeoutException and loops, which gives it a chance to see the interrupt from
     * stopWorker.
     */
    public synchronized void setSoTimeout (int timeout) throws SocketException
    {
        if (m_Socket != null)
            m_Socket.setSoTimeout (timeout);
    }
}
