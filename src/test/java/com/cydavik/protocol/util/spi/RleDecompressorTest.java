/*
 * Decodes one RLE run of the byte 0x90 into a buffer one slot larger than the output. It checks
 * both the reported size and that the extra slot stays zero.
 */
package com.cydavik.protocol.util.spi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RleDecompressorTest {

	@Test
	void runOfAHighByteWithCountsDropsTheLastByteAfterIt() {
		// 0x90 three times, count 0x81 plus one more 0x90 (+256), then 0x41 last, which the reader drops
		byte[] src = { (byte) 0x90, (byte) 0x90, (byte) 0x90, (byte) 0x81, (byte) 0x90, 0x41 };
		// 3 + 0x81 + 256 bytes of output plus one spare slot; the spare slot stays 0, which shows
		// that 0x41 is never written.
		byte[] dst = new byte[3 + 0x81 + 256 + 1];
		IntReference size = new IntReference();
		assertEquals(RleDecompressor.RLE_E_OK, RleDecompressor.decompress(src, 0, src.length, dst, 0, size));
		byte[] expected = new byte[dst.length];
		Arrays.fill(expected, 0, dst.length - 1, (byte) 0x90);
		assertEquals(dst.length - 1, size.value);
		assertArrayEquals(expected, dst);
	}
}
