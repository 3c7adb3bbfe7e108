package com.cydavik.protocol.util.spi;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A high performance, buffered data output stream with write-ahead capabilities and big endian storage order.
 */
public interface BufferedDataOutputStream extends DataOutput {

  /**
   * Bytes currently written into the underlying output stream.
   * @return Number of bytes in the output stream.
   */
  public int getWrittenBytes();

  /**
   * This method will only work with output streams that support mark/reset.
   * @param writtenBytes	The new number of bytes written (Should be Positive).
   */
  public void setWrittenBytes(int writtenBytes);

  /**
   * Flushes the write buffer to the output stream.
   * @exception IOException May be thrown.
   */
  public void flush() throws IOException;

}
