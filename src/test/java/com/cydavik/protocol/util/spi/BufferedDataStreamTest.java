/*
 * Checks the byte order of the two buffered output streams by writing both into one byte array. It
 * also checks that the RC4 big-endian input stream, after a socket time-out in the middle of an
 * int, returns to its mark and rereads the bytes without running the cipher over them twice.
 * stalling() delivers the data in two chunks split at first, throwing SocketTimeoutException once
 * at the split.
 */
package com.cydavik.protocol.util.spi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

/** Byte orders of the buffered data streams, and a read time-out in mid-value undone by reset. */
class BufferedDataStreamTest {

	/** Gives the bytes in two parts with a read time-out between them. */
	static InputStream stalling(final byte[] data, final int first) {
		return new InputStream() {
			int pos = 0;
			boolean stalled = false;

			public int read() {
				throw new UnsupportedOperationException();
			}

			public int read(byte[] b, int off, int len) throws SocketTimeoutException {
				if (pos == first && !stalled) {
					stalled = true;
					throw new SocketTimeoutException();
				}
				if (pos == data.length)
					return -1;
				// Before the split, reads stop at first; after it, they run to the end. For
				// example, 6 bytes split at 2 give at most 2 bytes, then at most 4.
				int n = Math.min(len, (pos < first ? first : data.length) - pos);
				System.arraycopy(data, pos, b, off, n);
				pos += n;
				return n;
			}
		};
	}

	@Test
	void byteOrders() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		LittleEndianBufferedDataOutputStream out = new LittleEndianBufferedDataOutputStream(bytes);
		out.writeShort(0x1234);
		out.flush();
		BigEndianBufferedDataOutputStream big = new BigEndianBufferedDataOutputStream(bytes);
		big.writeInt(0x01020304);
		big.flush();
		assertArrayEquals(new byte[] { 0x12, 0x34, 4, 3, 2, 1 }, bytes.toByteArray());
	}

	@Test
	void resetAfterTimeOutRereadsAndDecryptsOnce() throws Exception {
		byte[] key = { 1, 2, 3 };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BigEndianBufferedDataOutputStreamRC4 out = new BigEndianBufferedDataOutputStreamRC4(bytes, key);
		out.writeInt(0x0A0B0C0D);
		out.writeShort(7);
		out.flush();
		// Buffer size 4 and a split at 2 make readInt get two bytes and then the time-out, halfway
		// through the int.
		BigEndianBufferedDataInputStreamRC4 in = new BigEndianBufferedDataInputStreamRC4(stalling(bytes.toByteArray(), 2), 4, key);
		in.mark(64);
		assertThrows(SocketTimeoutException.class, in::readInt);
		// The first two bytes were already deciphered before the time-out. Rereading them after
		// reset must not advance the RC4 key stream again, or 0x0A0B0C0D would come out wrong.
		in.reset();
		assertEquals(0x0A0B0C0D, in.readInt());
		// The count is 4 for the int, not 6, so the failed attempt is not counted.
		assertEquals(4, in.getReadedBytes());
		assertEquals(7, in.readUnsignedShort());
	}
}
