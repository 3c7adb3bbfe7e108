package com.cydavik.protocol.browser;

/**
 * Receives the device events of a Browser.
 */
public interface BrowserEventHandler {
	/**
	 * One handler may be added to several browsers; browser tells which one sent the event.
	 */
	public void notify(Browser browser, BrowserEvent event);
}
