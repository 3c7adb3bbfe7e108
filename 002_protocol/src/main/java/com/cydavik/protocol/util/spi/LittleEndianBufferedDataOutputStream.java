/*
 * Collects bytes and primitive values in a fixed array and passes them to the wrapped stream in
 * blocks. Every multi-byte writer breaks its value down through writeShort and then write(int), so
 * higher bytes always go first. Nothing reaches the wrapped stream until the array fills or
 * flush() is called. writtenBytes counts each byte accepted, whether or not it has been sent yet,
 * and callers may reset it through setWrittenBytes.
 */
package com.cydavik.protocol.util.spi;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered data output stream whose multi-byte values are written most significant byte first
 * (see PacketHeader.readLittleEndian). Bytes collect in writeBuffer[0..writePos) until flush(),
 * which the RC4 subclasses override to encrypt them first.
 */
public class LittleEndianBufferedDataOutputStream implements BufferedDataOutputStream {

  protected static final int DEFAULT_BUFFER_SIZE = 8192;

  protected OutputStream out;
  /**
   * Holds the bytes accepted but not yet passed to out.
   */
  protected byte[] writeBuffer;
  /**
   * Number of pending bytes, which is also the index where the next byte goes.
   */
  protected int writePos = 0;
  /**
   * Running total that flush() leaves alone, so it spans many flushes.
   */
  protected int writtenBytes = 0;

  public LittleEndianBufferedDataOutputStream(OutputStream out) {
    this(out, DEFAULT_BUFFER_SIZE);
  }

  public LittleEndianBufferedDataOutputStream(OutputStream out, int size) {
    this.out = out;
    this.writeBuffer = new byte[size];
  }

  public int getWrittenBytes() {
    return writtenBytes;
  }

  public void setWrittenBytes(int writtenBytes) {
    this.writtenBytes = writtenBytes;
  }

  public void flush() throws IOException {
    // If out.write throws, writePos stays unchanged and the pending bytes remain buffered.
    out.write(writeBuffer, 0, writePos);
    writePos = 0;
    out.flush();
  }

  public void write(int b) throws IOException {
    // A full array is flushed first, so storing one byte never runs past its end.
    if (writePos >= writeBuffer.length) {
      flush();
    }
    // The cast keeps only the low 8 bits, so write(0x1234) stores 0x34.
    writeBuffer[writePos++] = (byte) b;
    writtenBytes++;
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      if (writePos >= writeBuffer.length) {
        flush();
      }
      // Copies in chunks of whatever room is left; with 8192 slots, writePos at 8000 and len 500,
      // it copies 192 bytes, flushes, then copies the other 308.
      int n = Math.min(len, writeBuffer.length - writePos);
      System.arraycopy(b, off, writeBuffer, writePos, n);
      writePos += n;
      writtenBytes += n;
      off += n;
      len -= n;
    }
  }

  public void writeBoolean(boolean v) throws IOException {
    write(v ? 1 : 0);
  }

  public void writeByte(int v) throws IOException {
    write(v);
  }

  public void writeShort(int v) throws IOException {
    // writeShort(0x1234) emits 0x12 and then 0x34, because write keeps only the low byte of each
    // argument.
    write(v >>> 8);
    write(v);
  }

  public void writeChar(int v) throws IOException {
    writeShort(v);
  }

  public void writeInt(int v) throws IOException {
    // writeInt(0x11223344) emits 0x11, 0x22, 0x33, 0x44.
    writeShort(v >>> 16);
    writeShort(v);
  }

  public void writeLong(long v) throws IOException {
    writeInt((int) (v >>> 32));
    writeInt((int) v);
  }

  public void writeFloat(float v) throws IOException {
    writeInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v) throws IOException {
    writeLong(Double.doubleToLongBits(v));
  }

  public void writeBytes(String s) throws IOException {
    // Only the low byte of each char is kept, so characters above 0xFF lose their high byte.
    for (int i = 0; i < s.length(); i++) {
      write(s.charAt(i));
    }
  }

  public void writeChars(String s) throws IOException {
    for (int i = 0; i < s.length(); i++) {
      writeChar(s.charAt(i));
    }
  }

  public void writeUTF(String s) throws IOException {
    // DataOutputStream encodes into a temporary array, adding its two-byte length prefix, and the
    // result is then copied in one call; an encoding longer than 65535 bytes throws before
    // anything is buffered.
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    new DataOutputStream(bytes).writeUTF(s);
    write(bytes.toByteArray());
  }
}
