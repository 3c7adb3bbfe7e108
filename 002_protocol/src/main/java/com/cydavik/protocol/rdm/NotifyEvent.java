package com.cydavik.protocol.rdm;

import java.util.Date;
import java.util.Enumeration;

/**
 * The XML notification of an event.
 * 
 *
 */
public interface NotifyEvent {
	
	/**
	 * Get the event notification type.
	 * 
	 * @return the type id.
	 */
	int getNotifyType();
	
	/**
	 * Get event happening time.
	 * 
	 * @return the time.
	 */
	Date getTime();
	
	/**
	 * Get the event serial number.
	 *  
	 * @return the serial number.
	 */
	int getSerialNo();
	
	/**
	 * Get affected element id.
	 * 
	 * @return the element id
	 */
	String getNodeId();
	
	/**
	 * Return whether the data of affected element is presented.
	 * 
	 * @return <code>true</code> if data is presented.
	 */
	boolean hasData();
	
	/**
	 * Get the data of affected element.
	 * 
	 * @return Enumeration of TreeNode objects.
	 */
	Enumeration getData();

}
