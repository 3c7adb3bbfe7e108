package com.cydavik.protocol.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands out the given addresses one at a time, the IPv6 addresses before the
 * others when IPv6 is preferred, else after them.
 */
public class IPv6PrefAddressSelector implements AddressSelector {

	private final List addresses = new ArrayList();

	/**
	 * Keeps the given order within each group: [v4a, v6a, v4b] gives [v6a, v4a, v4b] when IPv6 is
	 * preferred, else [v4a, v4b, v6a].
	 */
	public IPv6PrefAddressSelector(List addresses, boolean preferIPv6) {
		List others = new ArrayList();
		for (Iterator it = addresses.iterator(); it.hasNext();) {
			InetAddress address = (InetAddress) it.next();
			// A null entry is not an Inet6Address, so it goes with the non-IPv6 addresses.
			if ((address instanceof Inet6Address) == preferIPv6) {
				this.addresses.add(address);
			} else {
				others.add(address);
			}
		}
		this.addresses.addAll(others);
	}

	public boolean hasMoreAddress() {
		return !addresses.isEmpty();
	}

	/**
	 * Removes what it returns, so each address is handed out once.
	 */
	public InetAddress getNextAddress() throws NoSuitableAddressException {
		if (addresses.isEmpty()) {
			throw new NoSuitableAddressException("No address left", null);
		}
		return (InetAddress) addresses.remove(0);
	}
}
