package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.NotifyEventHandler;
import com.cydavik.protocol.rdm.NotifyTypes;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementing of protocol notify service<br>
 * Is constant monitoring of an event - device sends information about changes of specified event
 * by server via protocol notify channeles
 */
public class NotifyService extends Service implements com.cydavik.protocol.rdm.NotifyService,
                                                                 ServiceReceiveHandler
{
    private static final Logger log = Logger.getLogger(NotifyService.class.getName());

    // Try to get servier info from device
    private static final boolean RDM_RETRIEVE_SERVICE_INFO_FROM_DEVICE = false;

    protected static final boolean SUBSCRIBE_WITH_EVENT_NAMES = true;
    
    // Initial service version, used while building service tree
    // It can be changed after by real service version
    protected static final int SERVICE_MAJVER = 1;
    protected static final int SERVICE_MINVER = 0;
    // Service Name
    protected static final String SERVICE_NAME = "Notify";
    // Service Description
    protected static final String SERVICE_DESC = "Notify Service Ver1.0";

    // Command names
    //Cmd			= "Notify"		; protocol
    //CmdData		= 1*CmdParam 
    //CmdParam		= ident / string
			
    //CmdVersion		= "Version"		; data
    //CmdVersionData		= "" / MajVer LF MinVer / MajVer LF MinVer LF Vendor LF Product
    //MajVer			= 1*unsignedByte / "?"
    //MinVer			= 1*unsignedByte / "?"
    //Vendor			= string
    //Product			= string 

    protected static final String CMD_VERSION = "Version";
    //CmdSubscribe		= "Subscribe"		
    //CmdSubscribeData	= SelectAtt Events Format
    //	SelectAtt		= "ID"
    //		SelectAttData	= ( "*" / GroupList )
    //			GroupList		=1#group
    //			group			= ident
    //	Events			= "Events"  
    //		EventsData		= EventList
    //			EventList		=1#eventID
    //			eventID		= ident / "*"	 
    //	Format			= "Format"
    //		FormatData		= "Text" / "XML"	


    protected static final String CMD_SUBSCRIBE = "Subscribe";
    protected static final String CMD_CANCEL = "Cancel";
    protected static final String CMD_GETEVENTS = "GetEvents";
    protected static final String CMD_Select = "ID";
    protected static final String CMD_Events = "Events";
    protected static final String CMD_Time = "Time";
    protected static final String CMD_SerialNo = "SerialNo";
    protected static final String CMD_NodeId = "NodeID";
    protected static final String CMD_SubscriptionId = "SubscriptionID";
    protected static final String CMD_SendData = "SendData";
    protected static final String CMD_Start = "Start";
    protected static final String CMD_Count = "Count";
    protected static final String CMD_Direction = "Direction";
    protected static final String CMD_Format = "Format";

    /**
     * Element names in event messages are single letters to keep each notification short;
     * parseEvent and receive compare them case-insensitively.
     */
    protected static final String CMD_EVENT = "e";              // <e channel=0 time="..."><n>xxx </n></e>
    protected static final String CMD_EVENT_SubscriptionId = "i";
    protected static final String CMD_EVENT_Time = "t";
    protected static final String CMD_EVENT_SerialNo = "s";
    protected static final String CMD_EVENT_NodeId = "n";
    protected static final String CMD_EVENT_Data = "d";

    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every NotifyService;
     * parseEvent runs both on the notify receive path and inside getXmlEvents, so it parses under
     * the formatter's lock.
     */
    protected static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Subscriptions are keyed by the lower-cased subscription ID, so IDs that differ only in case
     * map to one entry; the notify worker and receive handler exist only while this table is
     * non-empty.
     */
    protected Hashtable m_Subscriptions = new Hashtable();
    /**
     * Created on the first subscription and stopped and cleared when the last one is cancelled, so
     * it is null whenever no subscription is registered.
     */
    protected NotifyWorkerThread m_NotifyWorker = null;

    /**
     * Create new default instance of NotifyService
     */
    public NotifyService()
    {
    }
    /**
     * Safe cast to NotifySubscription object
     * @param subscription Subscription
     * @return Correct subscription or Null if not found
     */
    protected NotifySubscription getSafeSubscription(final com.cydavik.protocol.rdm.NotifySubscription subscription)
    {
        if(subscription == null)
            return null;

        NotifySubscription ns;
        try
        {
            // A subscription made outside this class fails this cast and lands in the catch; an ID
            // never registered, or already cancelled, makes the table lookup return null.
            ns = (NotifySubscription)subscription;
            // Find subscription for notify object in internal list
            ns = (NotifySubscription)m_Subscriptions.get(ns.getSubscriptionId().toLowerCase());
        }
        catch(Exception e)
        {
            // This also catches a null subscription ID, because toLowerCase is called on it before
            // the lookup.
            log.error("BUG! NotifySubscription class inheritance error!", e);
            return null;
        }

        return ns;
    }
    /**
     * Stop receiving information to NotifySubscribtion<br>
     *
     * @param subscription - previously created by subscribe method
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     */
    public void cancel(final com.cydavik.protocol.rdm.NotifySubscription subscription) throws IOException, RdmException
    {
        // A subscription that is already cancelled is skipped locally and sends nothing to the
        // device.
        if(subscription == null || subscription.isCancelled())
            return;

        NotifySubscription ns = getSafeSubscription(subscription);
        if(ns == null)
            return;

        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_CANCEL);
        cmd.appendChild(new TreeNode(CMD_SubscriptionId, (String)null, ns.getSubscriptionId()));
        TreeNode res = getConnection().send(cmd.getRoot()); // Send command
        int error;
        // Local state changes only after the device accepts the cancel; on error the subscription
        // stays registered and an RdmException is thrown.
        if((error = getErrorCode(res)) == 0) // All is OK
        {
            // Remove subsciption from service subsciption list
            ns.setCancelled(true);
            // Once the last subscription is removed, the receive handler and worker are torn down,
            // and the next subscribe starts a new worker.
            m_Subscriptions.remove(ns.getSubscriptionId().toLowerCase());
            // If there is no more subscriptions unregister notify and shutdown worker thread
            if(m_Subscriptions.isEmpty())
            {
                getNotifyConnection().unregisterReceiveHandler(CMD_EVENT, this);
                // A queued event that was not delivered before the interrupt is dropped along with
                // the worker.
                m_NotifyWorker.stopWorker();
                m_NotifyWorker = null;
            }
        }
        else
        {
            throwRdmException(String.valueOf(error)); // Converts int error to real RDM error string
        }
    }
    /**
     * Stop receiving information to all NotifySubscription objects
     */
    public void cancelAll() throws IOException, RdmException
    {
        if(!m_Subscriptions.isEmpty()) // Some subscriptions registered
        {
            // cancel removes entries from the same Hashtable during this loop. If any cancel
            // throws, the rest are left subscribed and the exception propagates.
            Enumeration eiter = m_Subscriptions.elements();
            while(eiter != null && eiter.hasMoreElements())
                cancel((NotifySubscription)eiter.nextElement());
        }
    }
    /**
     * Close a connection to Device for this Service<br>
     * @exception RdmException RDM Protocol exception
     * @exception IOException Communication fails
     */
    public synchronized void close() throws IOException, RdmException
    {
        // If the loop stops on an error, the code below still runs and the connection is closed.
        try
        {
            cancelAll();
        }
        finally
        {
            // Worker is already gone when the last subscription was cancelled or none was made
            if(m_NotifyWorker != null)
                m_NotifyWorker.stopWorker();
            // Clearing the field lets a later subscribe on this instance create a fresh thread,
            // because a Thread object cannot be started twice.
            m_NotifyWorker = null;

            super.close();
        }
    }
    /**
     * Subscribe for notifications of devices. Notifications of devices can be of two kinds:<br><br>
     * Kind 1. Event.<br>
     * Type: Server specific.<br>
     * Whenever the value of a parameter is changed, or a significant event happen,
     * the agent may send a notification to a notification client. If equipment supports it it's
     * possible to include data in the notification<br><br>
     * Kind 2. State.<br>
     * Type: Server specific<br>
     * Whenever a in a devide a state changes it's a device specific if it can be MsgLink or not.
     * In case it can be client will always receive the current state. 
     *
     * @param handler Interface of handler for notification
     * @param notifyTypesArray Array of Notification Types code returned by device <br>from ServerView (user event)
     * @param xpathSelect Xpath query selecting parent level notifications must come from
     * @param sendData If command contains SendData node
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     * @return Instance of class implements com.cydavik.protocol.rdm.NotifySubscription interface
     */
    public com.cydavik.protocol.rdm.NotifySubscription subscribe(final NotifyEventHandler handler, 
            final NotifyTypes[] notifyTypesArray, final String xpathSelect, final boolean sendData) throws IOException, RdmException
    {
        // Format of command:
        //
        //<Notify:Subscribe>
        //	<ID>/Computer/Network Adapters</ID>
        //	<Events>ADPWAR ADPLNK</Events>
        //	<Time />
        //	<SerialNo />
        //	<NodeID />
        //	<SubscriptionID />
        //	<SendData />		// new command
        //</Notify:Subscribe>

        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_SUBSCRIBE);
        cmd.appendChild(new TreeNode(CMD_Select, (String)null, xpathSelect));
        StringBuffer types = new StringBuffer();
        for(int i = 0; notifyTypesArray != null && i < notifyTypesArray.length; i++)
        {
            // Types with an event ID outside 1 to 159, or null entries, are quietly left out of
            // the Events list sent to the device.
            if(notifyTypesArray[i] != null && notifyTypesArray[i].getEventId() >= NotifyTypes.MIN_TYPE_ID && notifyTypesArray[i].getEventId() <= NotifyTypes.MAX_TYPE_ID)
            {
                if(types.length() != 0)
                    types.append(' ');
                // Event names are always sent, because SUBSCRIBE_WITH_EVENT_NAMES is true. For
                // example, two valid types named ADPWAR and ADPLNK give "ADPWAR ADPLNK".
                types.append(SUBSCRIBE_WITH_EVENT_NAMES ?  notifyTypesArray[i].getEventName() : String.valueOf(notifyTypesArray[i].getEventId()));
            }
        }
        // An empty or null array, or one with no valid types, subscribes to every event with "*".
        // The receive filter then delivers every event to such a subscription.
        if(types.length() == 0)                             // Nothing in list
            types.append('*');                              // Register for all events
        cmd.appendChild(new TreeNode(CMD_Events, (String)null, types.toString()));

        cmd.appendChild(new TreeNode(CMD_Time)); // Show Time by default
        cmd.appendChild(new TreeNode(CMD_SerialNo)); // Show Serial Number by default
        cmd.appendChild(new TreeNode(CMD_NodeId)); // Show Node Id by default
        cmd.appendChild(new TreeNode(CMD_SubscriptionId)); // Show returned Subscription Id
        if(sendData)
            cmd.appendChild(new TreeNode(CMD_SendData)); // Show Data if device support it

        TreeNode result = getConnection().send(cmd.getRoot()); // Send command

        int error = 0;
        if((error = getErrorCode(result)) == 0) // All is OK
        {
            TreeNode res = result.getFirstChild();
            // throwRdmException is expected to throw. If it returned instead, the null res would
            // fail at res.getName below.
            if(res == null)
                throwRdmException("R0000"); // Invalis response

            if(CMD_SUBSCRIBE.equalsIgnoreCase(res.getName()))
            {
                TreeIter iter = res.getChilds();
                String subscriptionId = null;
                while(iter != null && iter.hasNext())
                {
                    TreeNode cur = iter.next();
                    if(CMD_SubscriptionId.equalsIgnoreCase(cur.getName()))
                        subscriptionId = cur.getText();
                }
                // Only subscription ID param is currently returned
                if(subscriptionId != null)
                {
                    subscriptionId = subscriptionId.trim();
                    NotifySubscription newSubscription = new NotifySubscription(subscriptionId, notifyTypesArray, sendData, handler);
                    // The worker is started and the handler registered before the entry is added,
                    // so events are already routed once this subscription is visible in the table.
                    if(m_Subscriptions.isEmpty()) // Begin to listen notify requests
                    {
                        // A worker left from an earlier cycle was set to null on its last cancel,
                        // so a new thread is always created here and start is never called twice
                        // on one Thread.
                        if(m_NotifyWorker == null)
                            m_NotifyWorker = new NotifyWorkerThread();
                        m_NotifyWorker.startWorker();
                        getNotifyConnection().registerReceiveHandler(CMD_EVENT, this);
                    }
                    m_Subscriptions.put(subscriptionId.toLowerCase(), newSubscription);
                    return newSubscription;
                }
                else
                {
                    // subscriptionId is always null at this point, so the message argument holds
                    // only null.
                    throwRdmException("R0012", new Object[]{subscriptionId});
                }
            }
            else
                throwRdmException("R0000"); // Invalis response
        }
        else
        {
            throwRdmException(String.valueOf(error)); // Converts int error to real RDM error string
        }
        // This line is reached only if throwRdmException returns without throwing.
        return null;
    }

    /**
     * Subscribe for notifications of devices. Notifications of devices can be of two kinds:<br><br>
     * Kind 1. Event.<br>
     * Type: Server specific.<br>
     * Whenever the value of a parameter is changed, or a significant event happen,
     * the agent may send a notification to a notification client. If equipment supports it it's
     * possible to include data in the notification<br><br>
     * Kind 2. State.<br>
     * Type: Server specific<br>
     * Whenever a in a devide a state changes it's a device specific if it can be MsgLink or not.
     * In case it can be client will always receive the current state. 
     *
     * @param handler Interface of handler for notification
     * @param notifyType Of Notification Types code returned by device <br>from ServerView (user event)
     * @param xpathSelect Xpath query selecting parent level notifications must come from
     * @param sendData If command contains SendData node
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     * @return Instance of class implements com.cydavik.protocol.rdm.NotifySubscription interface
     */
    public com.cydavik.protocol.rdm.NotifySubscription subscribe(final NotifyEventHandler handler, 
            final NotifyTypes notifyType, final String xpathSelect, final boolean sendData) throws IOException, RdmException
    {
        // A null notifyType gives a one-element array holding null. The subscription then asks for
        // "*" and receives every event.
        return subscribe(handler, new NotifyTypes[]{notifyType}, xpathSelect, sendData);
    }
    /**
     * First check if exist already implemented information about service <br>
     * If true -> return this information
     * If false -> create default information about service without asking the device
     * @param connection Service connection
     * @return Default implemented service information
     */
    protected ServiceInfo getInfo(final Connection connection)
    {
        ServiceInfo info = null;
        try
        {
            // Any failure while looking up the service info is ignored, and default info built
            // from the constants is used instead.
            info = (ServiceInfo)connection.getServiceInfo(SERVICE_NAME);
        }
        catch(Exception e){}

        if(info != null)
            return info;

        // Do not send any command to device
        info = new ServiceInfo(SERVICE_NAME, SERVICE_DESC, SERVICE_MAJVER, SERVICE_MINVER);
        // The server version is taken from the client-side defaults (1.0) and not from the device.
        info.setServerVersion(SERVICE_MAJVER, SERVICE_MINVER);
        info.setClass(this.getClass());
        return info;
    }
    /**
     * Parse notify event from XML command data
     * @param data Node that contains event data
     * @return Parsed notify event object
     */
    protected NotifyEvent parseEvent(final TreeNode data)
    {
        // Parse event
        if(CMD_EVENT.equalsIgnoreCase(data.getName()))
        {
            String subscriptionId = null;
            // The event code is read from the "ec" attribute, not from a child element. If it is
            // missing or not numeric, the code becomes -1 below.
            String eventCode = data.getAttribute("ec");
            Date eventTime = null;
            String eventSerial = null;
            String eventNodeId = null;
            TreeNode eventData = null;

            TreeIter iter = data.getChilds();
            while(iter != null && iter.hasNext())
            {
                TreeNode cur = iter.next();
                if(CMD_EVENT_SubscriptionId.equalsIgnoreCase(cur.getName()))
                {
                    subscriptionId = cur.getText();
                    if(subscriptionId != null)
                        subscriptionId = subscriptionId.trim();
                }
                else if(CMD_EVENT_Time.equalsIgnoreCase(cur.getName()))
                {
                    String strEventTime = cur.getText();
                    if(strEventTime != null)
                    {
                        try
                        {
                            // The time must look like "2010-05-04 13:07:09". If parsing fails, the
                            // error is only logged and the event time stays null.
                            synchronized(DATE_PARSER)
                            {
                                eventTime = DATE_PARSER.parse(strEventTime.trim());
                            }
                        }
                        catch(Exception e)
                        {
                            log.error("Warning! NotifyService uses wrong date/time format! Received: <" + CMD_EVENT_Time + ">" + strEventTime + "</" + CMD_EVENT_Time + ">");
                        }
                    }
                }
                else if(CMD_EVENT_SerialNo.equalsIgnoreCase(cur.getName()))
                {
                    eventSerial = cur.getText();
                    if(eventSerial != null)
                        eventSerial = eventSerial.trim();
                }
                else if(CMD_EVENT_NodeId.equalsIgnoreCase(cur.getName()))
                {
                    eventNodeId = cur.getText();
                    if(eventNodeId != null)
                        eventNodeId = eventNodeId.trim();
                }
                else if(CMD_EVENT_Data.equalsIgnoreCase(cur.getName()))
                {
                    // The data child node is kept whole and not converted to text, so handlers
                    // receive the raw subtree.
                    eventData = cur;
                }
            }
            // Create event
            if(subscriptionId != null)
                subscriptionId = subscriptionId.trim();

            int eventCodeN = -1, eventSerialN = -1;
            // If parsing fails, -1 is kept. Since valid subscribed IDs are 1 to 159, such an event
            // never matches in receive.
            try{eventCodeN = Integer.parseInt(eventCode);}catch(Exception e){}
            try{eventSerialN = Integer.parseInt(eventSerial);}catch(Exception e){}

            return new NotifyEvent(eventCodeN, eventTime, eventSerialN, eventNodeId, eventData, subscriptionId);
        }
        return null;
    }
    /**
     * Receive events from environment and deliver them if
     * notify event corresponds to service notify event
     * @param data Received event from service perspective
     * @return Was parsed and delivered in right way or not
     */
    public boolean receive(final TreeNode data)
    {
        // Parse received event
        NotifyEvent event = parseEvent(data);
        if(event == null) // Parsing error
            return false;

        // Get subscription ID that registered for given event
        String subscriptionId = event.getSubscriptionId();
        if(subscriptionId == null) // No subscription ID returned from device
            return false;

        // Find subscription object and check if is event code equals to notify code
        NotifySubscription subscription = (NotifySubscription)m_Subscriptions.get(subscriptionId.toLowerCase());
        if(subscription == null) // Unknown subscription ID
            return false;

        NotifyTypes[] notifyTypes = subscription.getEventTypes();
        if(!hasSubscribableType(notifyTypes)) // Subscribed with "*" for all events
        {
            m_NotifyWorker.notify(subscription, event);
            return true;
        }
        for(int i = 0; i<notifyTypes.length; i++)
        {
            // Events are routed only when their code equals one of the subscribed type IDs, or to a
            // subscription made with no type (subscribed for all events). The first match delivers
            // the event once, even if that type appears more than once in the array.
            if(notifyTypes[i] == null || event.getNotifyType() == notifyTypes[i].getEventId())
            {
                // Deliver event
                m_NotifyWorker.notify(subscription, event);
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the array holds a type that subscribe puts into the Events list
     */
    private static boolean hasSubscribableType(final NotifyTypes[] types)
    {
        for(int i = 0; types != null && i < types.length; i++)
            if(types[i] != null && types[i].getEventId() >= NotifyTypes.MIN_TYPE_ID && types[i].getEventId() <= NotifyTypes.MAX_TYPE_ID)
                return true;
        return false;
    }

//////////////////////
// Simulate send notify
/*
<Notify>
	<Notify>
		<ID>/Computer/Sys Info Sensor</ID>
		<Event>KCYCLNKTR</Event>
		<Data>{has to be generated dynamic, only applicable for certain events}</Data>
	</Notify>
</Notify>
*/
    protected void simulate(String ID, NotifyTypes event, String data) throws IOException
    {
        // This sends a plain "Notify" element with "Event", not the "e" message format, so its
        // reply does not pass through receive.
        TreeNode cmd = new TreeNode(new TreeNode("Notify"), "Notify");
        cmd.appendChild(new TreeNode("ID", (String)null, ID));
        cmd.appendChild(new TreeNode("Event", (String)null, event.getEventName()));
        cmd.appendChild(new TreeNode("Data", (String)null, data));

        getConnection().send(cmd.getRoot()); // Send command
    }
/*
<Notify:GetEvents>
	<Start>20</Start>
	<Count>10</Count>
	<Direction>+/-</Direction>
	<Format>Text</Format>
</Notify:GetEvents>
*/
//////////////////////

//// Text Iterator

    /**
     * Receive the previous notifications as text
     * @param start Starting position
     * @param count Count of notifications
     * @param direction positive values means start is base and show notifications after start
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     */
    public String[] getTextEvents(final int start, final int count, final int direction) throws IOException, RdmException
    {
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_GETEVENTS);
        String strStart = null;
        // A start of -1 means "Oldest" and -2 means "Newest". Any other value, including other
        // negative numbers, is sent as a number.
        if(start == START_OLDEST)
            strStart = "Oldest";
        else if(start == START_NEWEST)
            strStart = "Newest";
        else
            strStart = Integer.toString(start);
        cmd.appendChild(new TreeNode(CMD_Start, (String)null, strStart));
        // A negative count asks for all events with "*". For example, count -1 with direction 0
        // sends Count "*" and Direction "+".
        cmd.appendChild(new TreeNode(CMD_Count, (String)null, count < 0 ? "*" : Integer.toString(count)));
        cmd.appendChild(new TreeNode(CMD_Direction, (String)null, direction >= 0 ? "+" : "-"));
        cmd.appendChild(new TreeNode(CMD_Format, (String)null, "Text"));
        TreeNode result = getConnection().send(cmd.getRoot()); // Send command
        int error = 0;
        if((error = getErrorCode(result)) == 0) // All is OK
        {
            TreeNode res = result.getFirstChild();
            if(res == null)
                throwRdmException("R0000"); // Invalis response
    
            if(CMD_GETEVENTS.equalsIgnoreCase(res.getName()))
            {
                TreeIter iter = res.getChilds();
                Vector strRes = new Vector();
                // Unlike subscribe, this does not check iter for null before using it.
                while(iter.hasNext()) // Exists
                {
                    TreeNode cur = iter.next();
                    // Only children named "Text" are collected. Other children are skipped, so the
                    // result can be empty.
                    if("Text".equalsIgnoreCase(cur.getName()))
                        strRes.add(cur.getText());
                }
                return (String [])strRes.toArray(new String[strRes.size()]);
            }
            else
                throwRdmException("R0000"); // Invalis response
        }
        else
        {
            throwRdmException(String.valueOf(error)); // Converts int error to real RDM error string
        }
        return null;
    }

//// Text Iterator with SerialNo

    /**
     * Receive the previous notifications as text with serial numbers
     * @param start Starting position
     * @param count Count of notifications
     * @param direction positive values means start is base and show notifications after start
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     */
    public String[][] getTextWithSerialEvents(final int start, final int count, final int direction) throws IOException, RdmException
    {
   // String[0] contains the text and String[1] the appropriate serialNo.
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_GETEVENTS);
        String strStart = null;
        if(start == START_OLDEST)
            strStart = "Oldest";
        else if(start == START_NEWEST)
            strStart = "Newest";
        else
            strStart = Integer.toString(start);
        cmd.appendChild(new TreeNode(CMD_Start, (String)null, strStart));
        cmd.appendChild(new TreeNode(CMD_Count, (String)null, count < 0 ? "*" : Integer.toString(count)));
        cmd.appendChild(new TreeNode(CMD_Direction, (String)null, direction >= 0 ? "+" : "-"));
        cmd.appendChild(new TreeNode(CMD_Format, (String)null, "Text"));
        TreeNode result = getConnection().send(cmd.getRoot()); // Send command
        int error = 0;
        if((error = getErrorCode(result)) == 0) // All is OK
        {
            TreeNode res = result.getFirstChild();
            if(res == null)
                throwRdmException("R0000"); // Invalis response
    
            if(CMD_GETEVENTS.equalsIgnoreCase(res.getName()))
            {
                TreeIter iter = res.getChilds();
                Vector texts = new Vector();
                Vector serials = new Vector();
                while(iter.hasNext()) // Exists
                {
                    TreeNode cur = iter.next();
                    if("Text".equalsIgnoreCase(cur.getName())) {
                        texts.add(cur.getText());
                        // serials stays the same length as texts, and holds null where a Text node
                        // has no serialNo attribute.
                        serials.add(cur.getAttribute("serialNo"));
                    }
                }
                // The row arrays made here are replaced by the arrays assigned right after; the
                // result is two arrays of equal length, texts in row 0 and serials in row 1.
                String[][] r = new String[2][texts.size()];
                r[0] = (String [])texts.toArray(new String[texts.size()]);
                r[1] = (String []) serials.toArray(new String[texts.size()]);
                return r;
            }
            else
                throwRdmException("R0000"); // Invalis response
        }
        else
        {
            throwRdmException(String.valueOf(error)); // Converts int error to real RDM error string
        }
        return null;
    }

//// XML iterator

    /**
     * Receive the previous notifications as xml based notifications
     * @param start Starting position
     * @param count Count of notifications
     * @param direction positive values means start is base and show notifications after start
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     */
    public com.cydavik.protocol.rdm.NotifyEvent[] getXmlEvents(final int start, final int count, final int direction) throws IOException, RdmException
    {
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_GETEVENTS);
        String strStart = null;
        if(start == START_OLDEST)
            strStart = "Oldest";
        else if(start == START_NEWEST)
            strStart = "Newest";
        else
            strStart = Integer.toString(start);
        cmd.appendChild(new TreeNode(CMD_Start, (String)null, strStart));
        // Unlike the text variants, a negative count is not turned into "*" here; the number is
        // sent as it is.
        cmd.appendChild(new TreeNode(CMD_Count, (String)null, Integer.toString(count)));
        cmd.appendChild(new TreeNode(CMD_Direction, (String)null, direction >= 0 ? "+" : "-"));
        cmd.appendChild(new TreeNode(CMD_Format, (String)null, "XML"));
        TreeNode result = getConnection().send(cmd.getRoot()); // Send command
        int error = 0;
        if((error = getErrorCode(result)) == 0) // All is OK
        {
            TreeNode res = result.getFirstChild();
            if(res == null)
                throwRdmException("R0000"); // Invalis response
    
            if(CMD_GETEVENTS.equalsIgnoreCase(res.getName()))
            {
                TreeIter iter = res.getChilds();
                Vector evRes = new Vector();
                while(iter.hasNext()) // Exists
                {
                    TreeNode cur = iter.next();
                    if(CMD_EVENT.equalsIgnoreCase(cur.getName()))
                    {
                        NotifyEvent event = parseEvent(cur);
                        // parseEvent returns null only for names other than "e", and this branch
                        // already checks that name, so every parsed event is kept.
                        if(event!=null)
                            evRes.add(event);
                    }
                }
                NotifyEvent [] result_notifyevent = new NotifyEvent[evRes.size()];
                for(int k=0; k<result_notifyevent.length; k++)
                    result_notifyevent[k]=(NotifyEvent)evRes.get(k);
                return result_notifyevent;
            }
            else
                throwRdmException("R0000"); // Invalis response
        }
        else
        {
            throwRdmException(String.valueOf(error)); // Converts int error to real RDM error string
        }
        return null;
    }

// EventIterator

    protected class EventsIterator implements com.cydavik.protocol.rdm.EventsIterator
    {
        /**
         * The iterator goes through the children of the reply tree that was already received;
         * stepping through it sends nothing to the device.
         */
        protected TreeIter iter;
        protected TreeNode current = null;
        protected EventsIterator(TreeIter iter)
        {
           this.iter = iter;
        }
        public boolean hasNext()
        {
            return iter.hasNext();
        }
        /**
         * next must be called before the first read. Until then, and after the end is reached,
         * current is null and the getters return null or -1.
         */
        public boolean next()
        {
            if(iter.hasNext())
            {
                current = iter.next();
                return true;
            }
            else
            {
                current = null;
                return false;
            }
        }
        public String getAttribute(String attributeName)
        {
            if(current != null)
            {
                return current.getAttribute(attributeName);
            }
            else
                return null;
        }
        public int getSerialNo()
        {
            if(current != null)
            {
                int result = -1;
                try
                {
                    // A missing attribute is also handled here, because Integer.parseInt throws
                    // NumberFormatException on null, giving -1.
                    result = Integer.parseInt(current.getAttribute("serialNo"));
                }
                catch(NumberFormatException nfe){}
                return result;
            }
            else
                return -1;
        }
        public String getText()
        {
            if(current != null)
                return current.getText();
            else
                return null;
        }
    }
    /**
     * Receive the previous notifications as EventsIterator
     * @param start Starting position
     * @param count Count of notifications
     * @param direction positive values means start is base and show notifications after start
     * @exception IOException Problem with network
     * @exception RdmException RDM protocol error
     */
    public com.cydavik.protocol.rdm.EventsIterator getTextEventsIterator(final int start, final int count, final int direction) throws IOException, RdmException
    {
        
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_GETEVENTS);
        String strStart = null;
        if(start == START_OLDEST)
            strStart = "Oldest";
        else if(start == START_NEWEST)
            strStart = "Newest";
        else
            strStart = Integer.toString(start);
        cmd.appendChild(new TreeNode(CMD_Start, (String)null, strStart));
        cmd.appendChild(new TreeNode(CMD_Count, (String)null, count < 0 ? "*" : Integer.toString(count)));
        cmd.appendChild(new TreeNode(CMD_Direction, (String)null, direction >= 0 ? "+" : "-"));
        cmd.appendChild(new TreeNode(CMD_Format, (String)null, "Text"));
        TreeNode result = getConnection().send(cmd.getRoot()); // Send command
        int error = 0;
        if((error = getErrorCode(result)) == 0) // All is OK
        {
            TreeNode res = result.getFirstChild();
            if(res == null)
                throwRdmException("R0000"); // Invalis response
    
            if(CMD_GETEVENTS.equalsIgnoreCase(res.getName()))
            {
                TreeIter iter = res.getChilds();
                // All children are returned, not only "Text" nodes, so callers may see other
                // element names.
                return new EventsIterator(iter);
            }
            else
                throwRdmException("R0000"); // Invalis response
        }
        else
        {
            throwRdmException(String.valueOf(error)); // Converts int error to real RDM error string
        }
        return null;
    }

}
