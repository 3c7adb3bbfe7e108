package com.sshtools.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Stand-in for the SSHTools terminal framework's dynamic buffer: an unbounded pipe. What is
 * written to its output stream is read, in order, from its input stream; reads block until data
 * arrives and are ended by interrupting the reader.
 */
public class DynamicBuffer {

	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private int pos;

	private OutputStream out = new OutputStream() {
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (DynamicBuffer.this) {
				data.write(b, off, len);
				DynamicBuffer.this.notifyAll();
			}
		}
	};

	private InputStream in = new InputStream() {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			synchronized (DynamicBuffer.this) {
				try {
					while (pos >= data.size())
						DynamicBuffer.this.wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				byte[] all = data.toByteArray();
				int n = Math.min(len, all.length - pos);
				System.arraycopy(all, pos, b, off, n);
				pos += n;
				if (pos == all.length) {
					data.reset();
					pos = 0;
				}
				return n;
			}
		}

		public int available() {
			synchronized (DynamicBuffer.this) {
				return data.size() - pos;
			}
		}
	};

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}
}
