package com.cydavik.protocol.util.spi;

import io.airlift.compress.lzo.LzoDecompressor;

/**
 * LZO1X decompression of raw blocks (no lzop header), handed on to the aircompressor LZO decompressor.
 */
public class Lzo1xDecompressor {

	/** The return code for success. */
	public static final int LZO_E_OK = 0;
	/** The return code for malformed or truncated input, or output that does not fit the destination. */
	public static final int LZO_E_ERROR = -1;

	private Lzo1xDecompressor() { }

	/**
	 * Decompresses src_len bytes at src_off into dst at dst_off. dst_len holds the room given on entry
	 * (bounded by the array) and receives the number of decompressed bytes. Malformed input (aircompressor's
	 * MalformedInputException) and any overrun give LZO_E_ERROR.
	 */
	public static final int decompress(byte[] src, int src_off, int src_len, byte[] dst, int dst_off, IntReference dst_len) {
		// Never offers more room than the array has past dst_off: length 100, offset 40 and 80
		// asked gives 60.
		int room = Math.min(dst_len.value, dst.length - dst_off);
		// Zeroed first, so a failed call reports no output.
		dst_len.value = 0;
		try {
			dst_len.value = new LzoDecompressor().decompress(src, src_off, src_len, dst, dst_off, room);
			return LZO_E_OK;
		} catch (RuntimeException e) {
			return LZO_E_ERROR;
		}
	}
}
