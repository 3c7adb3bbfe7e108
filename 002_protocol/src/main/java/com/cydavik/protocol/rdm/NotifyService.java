package com.cydavik.protocol.rdm;

import java.io.IOException;

/**
 * The service for work with event notifications (xml and text).
 * The service can be used as in subscription for interested events as in getting list of occurred events, 
 * stored on the device. 
 * 
 *
 */
public interface NotifyService extends Service {
	
	/**
	 * Special values for firstId when reading stored events. They are negative so they can never
	 * be mistaken for a real event id; START_OLDEST begins at the oldest stored event.
	 */
	public static final int START_OLDEST = -1;
	/**
	 * Begins reading at the newest stored event instead of at a given id.
	 */
	public static final int START_NEWEST = -2;
	/**
	 * Upper bound on eventCount for a single getTextEventsIterator() or getXmlEvents() request. To
	 * read more events, make repeated calls, each starting past the last event already read.
	 */
	public static final int MAX_EVENTS_COUNT_PER_REQUEST = 32;
	/**
	 * Direction values for the event reads. They are signed as +1 and -1, so they can serve
	 * directly as a step from firstId.
	 */
	public static final int DIR_POSITIVE = 1;
	public static final int DIR_NEGATIVE = -1;

    /**
     * Subscribe to notifications.
	 *
	 * This function tries to subscribe to notifications of specified event type.
	 * This will establish XML event channel. We tryin to subscribe to notfications
	 * only if device has been opened with CHANF_EVENTS flag. If we try otherwise
	 * we receive CSC_NOTCONNECTED errror.
     * @param handler - the object that handle notification events (call notify() function)
     * @param type - the notification type
     * @param nodeId - id of notify node. Use not <code>null</code> value if you need notifications 
     *  of childs of a node with a particular id (excluding root). If you need notifications only
     *  for events related to the node itself use only <code>type</code> parameter. 
     * @param withData 
     * @return - the subscription object that represents the server-side subscription to notifications.
     * @throws IOException
     * @throws RdmException
     */
	public NotifySubscription subscribe(NotifyEventHandler handler, NotifyTypes type, String nodeId, boolean withData) throws IOException, RdmException;

	/**
	 * This function tries to subscribe to notifications of specified event types.
	 * This will establish XML event channel. We tryin to subscribe to notfications
	 * only if device has been opened with CHANF_EVENTS flag. If we try otherwise
	 * we receive CSC_NOTCONNECTED errror.
     * @param handler - the object that handle notification events
     * @param type - the notification types
     * @param nodeId - id of notify node. Use not <code>null</code> value if you need notifications 
     * of childs of a node with particular id. If you need notifications only for node with specified
     * id, use only type parameter. 
     * @param withData 
	 * @throws IOException
	 * @throws RdmException
	 */
	public NotifySubscription subscribe(NotifyEventHandler handler, NotifyTypes[] type, String nodeId, boolean withData) throws IOException, RdmException;

	/**
	 * This function tries to cancel previously subscribed to event notifications.
	 * 
	 * @param sub - the subscription object for which cancel will be performed.
	 * @throws IOException
	 * @throws RdmException
	 */
	public void cancel(NotifySubscription sub) throws IOException, RdmException;

	/**
	 * Cancel all subscriptions.
	 * 
	 * @throws IOException
	 * @throws RdmException
	 */
	public void cancelAll() throws IOException, RdmException;

	/**
	 * Request for list of events, stored on device, as text.
	 * 
	 * @param firstId
	 * @param eventCount
	 * @param direction
	 * @throws IOException
	 * @throws RdmException
	 */
	public EventsIterator getTextEventsIterator(int firstId, int eventCount, int direction) throws IOException, RdmException;

	/**
	 * Get XML list of events, stored on device.
	 * 
	 * @param firstId
	 * @param eventCount
	 * @param direction
	 * @throws IOException
	 * @throws RdmException
	 */
	public NotifyEvent[] getXmlEvents(int firstId, int eventCount, int direction) throws IOException, RdmException;
}
