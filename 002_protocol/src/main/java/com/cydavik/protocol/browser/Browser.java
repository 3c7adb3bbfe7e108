package com.cydavik.protocol.browser;

import com.cydavik.protocol.csc.DeviceInfo;

import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Finds devices by sending TRSP QueryId datagrams to the local network and to hint addresses,
 * and reports them to the handlers as discovered (1), removed (2) and updated (3) events.
 */
public interface Browser {
	public void start();
	public void stop();
	public boolean isRunning();

	/**
	 * Sends the next query at once instead of waiting for the query interval.
	 */
	public boolean refresh();

	/**
	 * A new handler is told at once of every device already known.
	 */
	public void addHandler(BrowserEventHandler handler);
	public void removeHandler(BrowserEventHandler handler);
	public void removeAllHandlers();

	public Enumeration getActiveDevices();
	public Enumeration getActiveDevicesByName(String name);
	public Enumeration getActiveDevicesByHost(String host) throws UnknownHostException;

	public void addHintAddress(HintAddress hint) throws UnknownHostException;
	public void removeHintAddress(HintAddress hint);
	public void removeAllHintAddresses();
	public Enumeration getAllHintAddresses();

	/**
	 * Queries one address and waits up to waitForMillis for its answer; null when none came.
	 */
	public DeviceInfo pingHintAddress(HintAddress pingAddress, long waitForMillis) throws UnknownHostException, InterruptedException;

	public void browseLocalNetwork(boolean flag);
	public boolean isBrowseLocalNetwork();
	public void setQueryInterval(int seconds);
	public int getQueryInterval();
	public void setRemoveInterval(int seconds);
	public int getRemoveInterval();
	public int getDefaultDiscoveryPort();
	public void setDefaultDiscoveryPort(int port);
}
