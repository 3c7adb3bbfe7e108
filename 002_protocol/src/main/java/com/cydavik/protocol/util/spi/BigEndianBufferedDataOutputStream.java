package com.cydavik.protocol.util.spi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered data output stream whose multi-byte values are written least significant byte first
 * (see PacketHeader.readBigEndian).
 */
public class BigEndianBufferedDataOutputStream extends LittleEndianBufferedDataOutputStream {

  public BigEndianBufferedDataOutputStream(OutputStream out) {
    super(out);
  }

  @Override
  public void writeShort(int v) throws IOException {
    // write() keeps only the low 8 bits, so 0x1234 goes out as 0x34, 0x12.
    write(v);
    write(v >>> 8);
  }

  @Override
  public void writeInt(int v) throws IOException {
    // The low half goes first, which matches readInt of the input stream.
    writeShort(v);
    writeShort(v >>> 16);
  }

  @Override
  public void writeLong(long v) throws IOException {
    writeInt((int) v);
    writeInt((int) (v >>> 32));
  }
}
