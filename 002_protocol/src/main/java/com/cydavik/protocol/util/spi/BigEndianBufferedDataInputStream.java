package com.cydavik.protocol.util.spi;

import java.io.InputStream;

/**
 * A buffered data input stream with read-ahead capabilities whose multi-byte values are read least
 * significant byte first (see PacketHeader.readBigEndian).
 */
public class BigEndianBufferedDataInputStream extends LittleEndianBufferedDataInputStream {

  public BigEndianBufferedDataInputStream(InputStream in) {
    super(in);
  }

  public BigEndianBufferedDataInputStream(InputStream in, int size) {
    super(in, size);
  }

  @Override
  public short readShort() throws java.io.IOException {
    int ch1 = read();
    int ch2 = read();
    // The first byte is the low one: bytes 0x34, 0x12 give 0x1234.
    return (short) ((ch2 << 8) + ch1);
  }

  @Override
  public int readInt() throws java.io.IOException {
    int lo = readUnsignedShort();
    int hi = readUnsignedShort();
    // The low 16 bits come first, in the same order as the 16-bit read.
    return (hi << 16) + lo;
  }

  @Override
  public long readLong() throws java.io.IOException {
    // Masked to unsigned, so a negative low half does not spread sign bits into the high word.
    long lo = readInt() & 0xffffffffL;
    long hi = readInt() & 0xffffffffL;
    return (hi << 32) + lo;
  }
}
