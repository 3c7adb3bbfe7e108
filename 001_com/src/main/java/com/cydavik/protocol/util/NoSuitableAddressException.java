package com.cydavik.protocol.util;

/**
 * Raised by AddressSelector when no next address can be supplied.
 */
public class NoSuitableAddressException extends Exception {
	
	/**
	 * Construct a new NoSuitableAddressException
	 * 
	 * @param message - the error message
	 * @param rootError - the cause of this exception
	 */
	public NoSuitableAddressException(String message, Throwable rootError) {
		super(message, rootError);
	}
}
