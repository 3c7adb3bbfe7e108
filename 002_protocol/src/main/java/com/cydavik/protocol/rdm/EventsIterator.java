package com.cydavik.protocol.rdm;

/**
 * This interface represents an iterator to the events.
 * 
 *
 */
public interface EventsIterator {

	/**
	 * Checks that there is a next event.
	 * 
	 * @return <code>true</code> if there is a next event, <code>false</code> otherwise.
	 */
	boolean hasNext();

	/**
	 * Shift iterator cursor to the next event.
	 * 
	 * @return <code>true</code> if shift of cursor was successful.
	 */
	boolean next();

	/**
	 * Get the event text.
	 * 
	 * @return the text of the current event.
	 */
	String getText();

	/**
	 * Get serial number of the current event.
	 * 
	 * @return the serial number.
	 */
	int getSerialNo();

	/**
	 * Get named attribute of the current event.
	 * 
	 * @return the attribute value.
	 */
	String getAttribute(String name);

}
