/*
 * Holds one Browser device event as a plain value: the type and the device are fixed at
 * construction, while a handler can replace the context.
 */
package com.cydavik.protocol.browser.spi;

import com.cydavik.protocol.browser.BrowserEvent;
import com.cydavik.protocol.csc.DeviceInfo;

public class BrowserEventImpl implements BrowserEvent {

	/**
	 * Indexed by the event type constants 1 to 3; index 0 only fills the slot.
	 */
	private static final String[] TYPE_NAMES = { "?", "DISCOVERED", "REMOVED", "UPDATED" };

	private int type;
	private DeviceInfo deviceInfo;
	private Object context;

	public BrowserEventImpl(int type, DeviceInfo deviceInfo, Object context) {
		this.type = type;
		this.deviceInfo = deviceInfo;
		this.context = context;
	}

	public int getType() {
		return type;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public String toString() {
		// Types outside 1..3 print as their number, so type 7 gives "BrowserEvent[ 7, ...]".
		return "BrowserEvent[ " + (type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type))
			+ ", " + deviceInfo + " ]";
	}
}
