package com.cydavik.protocol.rdm;

/**
 * Represents subscription.
 * 
 *
 */
public interface NotifySubscription {
    /**
     * Return whether the subscription is cancelled.
     */
    public boolean isCancelled();

    /**
     * Get list of subscribed events.
     */
    public NotifyTypes[] getEventTypes();
    
    /**
     * Returns whether the subscription was made with data, i.e. the withData flag given to
     * subscribe().
     */
    public boolean getSendData();
}
