package com.cydavik.protocol.rfp.event;

/**
 * ProgressListener interface
 * 
 */
public interface ProgressListener
{
	/**
	 * Indicates the listener will not be notified of any progress events.
	 */
	public static final int LISTEN_FOR_NONE = 0;
	
	/**
	 * Indicates the listener will be notified of upload progress events only.
	 */
	public static final int LISTEN_FOR_UPLOADS_ONLY = 1;

	/**
	 * Indicates the listener will be notified of download progress events only.
	 */
	public static final int LISTEN_FOR_DOWNLOADS_ONLY = 2;
	
	/**
	 * Indicates the listener will be notified of both upload and download progress events.
	 */
	public static final int LISTEN_FOR_BOTH = 3;

	/**
	 * 
	 * Called to notify of progress status for uploading or downloading images
	 * 
	 * @param event the details of what has changed
	 *  
	 * @see ProgressEvent
	 */
	public abstract void progressChanged(ProgressEvent event);
	
	/**
	 * Called when a transfer of the given event type starts.
	 */
	public abstract void progressStarted(int eventType);
	
	/**
	 * Called when a transfer of the given event type ends.
	 */
	public abstract void progressEnded(int eventType);
	
	/**
	 * Sets the type of event the listener is interested in receiving.
	 * @param listenerType the type of events of interest.
	 */
	public abstract void setListenerType(int listenerType);
}
