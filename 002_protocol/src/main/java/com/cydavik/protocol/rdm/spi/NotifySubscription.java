package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.NotifyEventHandler;
import com.cydavik.protocol.rdm.NotifyTypes;

/**
 * Allow convert safe notify to internall class where is implemented special ID
 */
public class NotifySubscription implements com.cydavik.protocol.rdm.NotifySubscription
{
    protected String m_SubscriptionId = null;
    protected boolean m_IsCancelled = false;
    /**
     * This is the same array the caller passed in, not a copy, so later changes to it affect which
     * events receive delivers.
     */
    protected NotifyTypes[] m_EventTypes = null;
    protected boolean m_SendData = false;
    protected NotifyEventHandler m_EventHandler = null;

    protected NotifySubscription(final String subscriptionId, 
                                 final NotifyTypes[] eventTypes, 
                                 final boolean sendData,
                                 final NotifyEventHandler eventHandler){
        m_SubscriptionId = subscriptionId;
        m_EventTypes = eventTypes;
        m_SendData = sendData;
        m_EventHandler = eventHandler;
    }

    /**
     * Returns Array of Notification Types
     * @return Array of Notification Types code returned by device
     */
    public NotifyTypes[] getEventTypes()
    {
        return m_EventTypes;
    }

    /**
     * Returns if when event's occur data for this event must be send option enabled.
     * @return true if send data enabled else false.
     */
    public boolean getSendData()
    {
        return m_SendData;
    }

    /**
     * Returns if the notification subscription was cancelled
     */
    public boolean isCancelled()
    {
        return m_IsCancelled;
    }
    /**
     * Set only by NotifyService.cancel, after the device confirms. The worker checks it to drop
     * queued events for cancelled subscriptions.
     */
    protected void setCancelled(final boolean cancelled)
    {
        m_IsCancelled = cancelled;
    }
    protected String getSubscriptionId()
    {
        return m_SubscriptionId;
    }
    protected void notify(final com.cydavik.protocol.rdm.NotifyEvent notifyEvent)
    {
        // When no handler was given, events for this subscription are dropped without any error.
        if(m_EventHandler != null)
            m_EventHandler.notify(this, notifyEvent);
    }
}
