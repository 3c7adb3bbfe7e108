/*
 * Interface for stepping through candidate InetAddress values one at a time.
 */
package com.cydavik.protocol.util;

import java.net.InetAddress;

public interface AddressSelector {
	
	public boolean hasMoreAddress();
	public InetAddress getNextAddress() throws NoSuitableAddressException;
	
}
