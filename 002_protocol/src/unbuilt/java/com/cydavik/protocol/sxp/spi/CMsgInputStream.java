/*
 * Reads one framed message from the command stream and exposes its body through
 * DataInputStream-style reads. The constructor reads a four-byte length, blocks until that many
 * body bytes have arrived, then reads a trailing status byte, repeating with the next packet while
 * that byte is positive. The kept body is re-buffered and its first int becomes opCode, so
 * callers' reads begin at the parameters. close checks that the whole body was consumed.
 */
package com.cydavik.protocol.sxp.spi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/* package */
class CMsgInputStream extends InputStream {
	public int opCode;
	private DataInputStream message;
	private ByteArrayInputStream buffer;

	public CMsgInputStream(InputStream in) throws IOException {
		byte result;
		byte data[];

		do {
			message = new DataInputStream(in);
			// DataInputStream adds no buffering, so reading the length through it and the body
			// straight from in stays in stream order.
			int length = message.readInt();
			if(length < 0 || length > 100000)  {
				// reject implausible packet lengths before reading the body
				throw new IOException("Unproper packet length");
			}
			// Lengths below four pass the check but leave too few bytes for the opcode, so the
			// readInt after the loop throws EOFException.
			data = new byte[length];
			int offset = 0;
			int remain = data.length;
			/*
			 * Blocks until the whole packet body has been read
			 */
			while (remain > 0) {
				// read may return fewer bytes than asked; a 10-byte body arriving as 6 then 4
				// moves offset 0 to 6 to 10 and remain 10 to 4 to 0.
				length = in.read(data, offset, remain);
				if (length == -1)
					throw new EOFException();
				offset += length;
				remain -= length;
			}

			// readByte is signed, so only values 1 to 127 repeat the loop; 0 and bytes 0x80 to
			// 0xFF, read as negative, end it.
			result = message.readByte();
			// a nonzero trailing status byte discards the packet and reads the next one
		} while (result > 0);

		buffer = new ByteArrayInputStream(data);
		message = new DataInputStream(buffer);
		opCode = message.readInt();
	}


	public void close() throws IOException {
		// Throws if parameters remain unread; after a successful close both fields are null, so
		// any later read throws NullPointerException.
		if (buffer.available() != 0)
			throw new IOException("early EOM");
		buffer = null;
		message = null;
	}


	public final int available() throws IOException {
		return buffer.available();
	}

	public final String readBytes(int len) throws IOException {
		byte asciiBuffer[] = new byte[len];
		// The count returned by read is not checked; if fewer than len bytes remain, the rest of
		// the array stays zero and those zero bytes end up in the string.
		message.read(asciiBuffer, 0, len);
		return new String(asciiBuffer);
	}

	public final String readBytesEnc(int len, String encoding) throws IOException {
		// A null or empty encoding falls back to the platform default charset; an unknown name
		// throws UnsupportedEncodingException.
		if (encoding == null || "".equals(encoding))
			return readBytes(len);
		byte asciiBuffer[] = new byte[len];
		message.read(asciiBuffer, 0, len);
		return new String(asciiBuffer, encoding);
	}

	public int read() throws IOException {
		return message.read();
	}

	public final int read(byte[] b) throws IOException {
		return message.read(b);
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		return message.read(b, off, len);
	}

	public final boolean readBoolean() throws IOException {
		return message.readBoolean();
	}

	public final byte readByte() throws IOException {
		return message.readByte();
	}

	public final char readChar() throws IOException {
		return message.readChar();
	}

	public final double readDouble() throws IOException {
		return message.readDouble();
	}

	public final float readFloat() throws IOException {
		return message.readFloat();
	}

	public final void readFully(byte[] b) throws IOException {
		message.readFully(b);
	}

	public final void readFully(byte[] b, int off, int len) throws IOException {
		message.readFully(b, off, len);
	}

	public final int readInt() throws IOException {
		return message.readInt();
	}

	public final String readLine() throws IOException {
		return message.readLine();
	}

	public final long readLong() throws IOException {
		return message.readLong();
	}

	public final short readShort() throws IOException {
		return message.readShort();
	}

	public final int readUnsignedByte() throws IOException {
		return message.readUnsignedByte();
	}

	public final int readUnsignedShort() throws IOException {
		return message.readUnsignedShort();
	}

	public final String readUTF() throws IOException {
		return message.readUTF();
	}

	public final int skipBytes(int n) throws IOException {
		return message.skipBytes(n);
	}
}
