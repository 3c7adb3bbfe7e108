package com.cydavik.protocol.browser;

import com.cydavik.protocol.csc.DeviceInfo;

/**
 * A device event of the Browser. The context is kept with the device and handed to every later
 * event of it, so a handler may attach its own object to a device.
 */
public interface BrowserEvent {
	/**
	 * 0 is no event type; BrowserEventImpl prints it and other unknown values as plain numbers.
	 */
	public static final int DEVICE_DISCOVERED = 1;
	public static final int DEVICE_REMOVED = 2;
	public static final int DEVICE_UPDATED = 3;

	public int getType();
	public DeviceInfo getDeviceInfo();
	public Object getContext();
	public void setContext(Object context);
}
