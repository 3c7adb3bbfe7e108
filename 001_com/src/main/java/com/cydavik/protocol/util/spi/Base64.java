package com.cydavik.protocol.util.spi;

/**
 * Base64 coding of the keys and challenges that travel in the protocols' XML (no line breaks).
 */
public class Base64 {

	private Base64() {
	}

	public static byte[] decode(String s) {
		// The MIME decoder skips line breaks and other non-Base64 characters instead of failing.
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
