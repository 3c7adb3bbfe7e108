/*
 * Tests Browser against a local test device found only through a hint address, with local-network
 * browsing off, checking discovery, a direct ping and removal after the device stops. A second
 * test checks that stopping right after starting leaves no worker thread.
 */
package com.cydavik.protocol.browser.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.browser.BrowserEvent;
import com.cydavik.protocol.browser.BrowserEventHandler;
import com.cydavik.protocol.browser.HintAddress;
import com.cydavik.protocol.csc.DeviceInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;

/** Discovery through a hint address, ping of an address, removal of a device gone silent, stop. */
@Timeout(30)
class BrowserTest {

	@Test
	void discoverPingAndRemove() throws Exception {
		// Port 0 lets the system pick a free port, and start returns the port actually bound.
		DeviceStandIn device = new DeviceStandIn(new String[] { "--port=0", "--name=lab" });
		int port = device.start();
		final LinkedBlockingQueue<BrowserEvent> events = new LinkedBlockingQueue<BrowserEvent>();
		Browser browser = new Browser();
		browser.browseLocalNetwork(false);
		// Short query and remove intervals let discovery and removal happen within the 10-second
		// polls below.
		browser.setQueryInterval(1);
		browser.setRemoveInterval(2);
		browser.addHandler(new BrowserEventHandler() {
			public void notify(com.cydavik.protocol.browser.Browser b, BrowserEvent e) {
				// Update events are dropped, so the queue holds only discovered and removed
				// events, in order.
				if (e.getType() != BrowserEvent.DEVICE_UPDATED)
					events.add(e);
			}
		});
		try {
			browser.addHintAddress(new HintAddress("127.0.0.1", port));
			browser.start();
			// poll returns null on timeout, so a missed discovery fails at getType.
			BrowserEvent found = events.poll(10, TimeUnit.SECONDS);
			assertEquals(BrowserEvent.DEVICE_DISCOVERED, found.getType());
			assertEquals("lab", found.getDeviceInfo().getName());
			assertEquals(port, found.getDeviceInfo().getPort());
			DeviceInfo pinged = browser.pingHintAddress(new HintAddress("127.0.0.1", port), 5000);
			assertEquals("lab", pinged.getName());
			device.stop();
			BrowserEvent removed = events.poll(10, TimeUnit.SECONDS);
			assertEquals(BrowserEvent.DEVICE_REMOVED, removed.getType());
		} finally {
			browser.stop();
			// Stopping here too shuts the device down even when an earlier assertion fails.
			device.stop();
		}
	}

	@Test
	void stopRightAfterStartEndsTheWorker() {
		Browser browser = new Browser();
		browser.browseLocalNetwork(false);
		browser.start();
		browser.stop();
		// Checks by thread name that stop does not return before the worker thread has ended.
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertNotEquals("Cydavik.Protocol.Browser.WorkerThread", t.getName());
	}
}
