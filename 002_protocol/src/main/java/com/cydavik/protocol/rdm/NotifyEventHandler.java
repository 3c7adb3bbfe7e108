package com.cydavik.protocol.rdm;

/**
 * This interface must be implemented by notification event handler.
 * 
 *
 */
public interface NotifyEventHandler {

	/**
	 * This method will be called when the event, that the handler is listen, is occurred.
	 * 
	 * @param sub - the subscription object.
	 * @param xevent - the event object.
	 */
	void notify(NotifySubscription sub, NotifyEvent xevent);
	
}
