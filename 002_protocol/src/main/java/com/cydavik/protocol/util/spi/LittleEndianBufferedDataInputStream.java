package com.cydavik.protocol.util.spi;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered data input stream with read-ahead (mark/reset) capabilities. Multi-byte values are
 * read most significant byte first (see PacketHeader.readLittleEndian).
 * <p>
 * Bytes are taken from the underlying stream into an own buffer, where postProcessBuffer sees each
 * of them once (the RC4 subclasses decrypt there). A read time-out of the underlying stream leaves
 * the buffered bytes in place, so reset() goes back to the mark and the packet is read again.
 */
public class LittleEndianBufferedDataInputStream implements BufferedDataInputStream {

  protected static final int DEFAULT_BUFFER_SIZE = 8192;

  protected InputStream in;
  protected byte[] buffer;
  protected int pos = 0;
  protected int count = 0;
  /**
   * Stays -1 while no mark is set; then fill() may drop every buffered byte.
   */
  protected int markPos = -1;
  /**
   * The readedBytes count at mark() time, which reset() puts back.
   */
  protected int markReadedBytes = 0;
  protected int readedBytes = 0;

  public LittleEndianBufferedDataInputStream(InputStream in) {
    this(in, DEFAULT_BUFFER_SIZE);
  }

  public LittleEndianBufferedDataInputStream(InputStream in, int size) {
    this.in = in;
    this.buffer = new byte[size];
  }

  /**
   * Called once for every byte taken from the underlying stream, before it is read.
   */
  protected void postProcessBuffer(byte[] buffer, int pos, int len) {
  }

  /**
   * Makes at least one unread byte available, keeping the marked bytes in the buffer.
   */
  private void fill() throws IOException {
    // Without a mark no consumed byte is needed again, so the buffer starts over at 0.
    if (markPos < 0) {
      pos = 0;
      count = 0;
    } else if (count == buffer.length) {
      if (markPos > 0) {
        System.arraycopy(buffer, markPos, buffer, 0, count - markPos);
        count -= markPos;
        pos -= markPos;
        markPos = 0;
      } else {
        byte[] bigger = new byte[buffer.length * 2];
        System.arraycopy(buffer, 0, bigger, 0, count);
        buffer = bigger;
      }
    }
    // A time-out exception thrown here leaves pos, count and the mark as they were.
    int n = in.read(buffer, count, buffer.length - count);
    if (n < 0) {
      throw new EOFException();
    }
    // Only the new bytes [count, count+n) are passed, so each byte is processed once even when
    // reset() reads it again.
    postProcessBuffer(buffer, count, n);
    count += n;
  }

  public int read() throws IOException {
    while (pos >= count) {
      fill();
    }
    readedBytes++;
    return buffer[pos++] & 0xff;
  }

  /**
   * Steps back one slot and stores b there; it works only while the byte before pos is still
   * buffered.
   */
  public void unread(int b) throws IOException {
    if (pos <= 0) {
      throw new IOException("Unable to unread!");
    }
    buffer[--pos] = (byte) b;
    readedBytes--;
  }

  public void mark(int readAheadLimit) {
    // With nothing unread and no earlier mark, the buffer starts over so the mark sits at 0.
    if (pos >= count && markPos < 0) {
      pos = 0;
      count = 0;
    }
    markPos = pos;
    markReadedBytes = readedBytes;
  }

  public void reset() throws IOException {
    if (markPos < 0) {
      throw new IOException("Stream is not marked!");
    }
    pos = markPos;
    readedBytes = markReadedBytes;
  }

  public int skipBytes(int n) throws IOException {
    int skipped = 0;
    while (skipped < n) {
      if (pos >= count) {
        fill();
      }
      // Skipped bytes count in readedBytes the same as read ones.
      int len = Math.min(n - skipped, count - pos);
      pos += len;
      readedBytes += len;
      skipped += len;
    }
    return skipped;
  }

  public int getReadedBytes() {
    return readedBytes;
  }

  public void setReadedBytes(int readedBytes) {
    this.readedBytes = readedBytes;
  }

  public void readFully(byte[] b) throws IOException {
    readFully(b, 0, b.length);
  }

  public void readFully(byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      if (pos >= count) {
        fill();
      }
      int n = Math.min(len, count - pos);
      System.arraycopy(buffer, pos, b, off, n);
      pos += n;
      readedBytes += n;
      off += n;
      len -= n;
    }
  }

  public boolean readBoolean() throws IOException {
    return read() != 0;
  }

  public byte readByte() throws IOException {
    return (byte) read();
  }

  public int readUnsignedByte() throws IOException {
    return read();
  }

  public short readShort() throws IOException {
    int ch1 = read();
    int ch2 = read();
    // The most significant byte comes first: 0x12, 0x34 gives 0x1234.
    return (short) ((ch1 << 8) + ch2);
  }

  public int readUnsignedShort() throws IOException {
    return readShort() & 0xffff;
  }

  public char readChar() throws IOException {
    return (char) readShort();
  }

  public int readInt() throws IOException {
    int hi = readUnsignedShort();
    int lo = readUnsignedShort();
    return (hi << 16) + lo;
  }

  public long readLong() throws IOException {
    long hi = readInt() & 0xffffffffL;
    long lo = readInt() & 0xffffffffL;
    return (hi << 32) + lo;
  }

  public float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  public double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  /**
   * A line ends at \n, \r or \r\n, and each byte becomes the char with the same code (0 to 255).
   * At end of stream it returns what was read, or null if nothing was.
   */
  public String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    for (;;) {
      int c;
      try {
        c = read();
      } catch (EOFException eof) {
        if (line.length() == 0) {
          return null;
        }
        break;
      }
      if (c == '\n') {
        break;
      }
      if (c == '\r') {
        // The byte after \r is read ahead and put back unless it is \n.
        int next = read();
        if (next != '\n') {
          unread(next);
        }
        break;
      }
      line.append((char) c);
    }
    return line.toString();
  }

  public String readUTF() throws IOException {
    return DataInputStream.readUTF(this);
  }
}
