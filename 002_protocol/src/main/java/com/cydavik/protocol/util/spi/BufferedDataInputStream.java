package com.cydavik.protocol.util.spi;

import java.io.DataInput;
import java.io.IOException;

/**
 * A high performance, buffered data input stream with read-ahead capabilities and big endian storage order.
 */
public interface BufferedDataInputStream extends DataInput {

  /**
   * Unreads the given byte. This will be the same as if the read which returned it never executed.
   * @param b The byte to unread.
   * @exception IOException	May be thrown.
   */
   public void unread(int b) throws IOException;

  /**
   * If the input stream supports mark, it will be called.
   * @param readAheadLimit Support this many bytes to be read ahead.
   */
  public void mark(int readAheadLimit);

  /**
   * This method is only invoked when mark, with a 'readAheadLimit' lower than {@link #getReadedBytes() getreadedBytes()}  has been called.
   * @exception IOException	 May be thrown.
   */
  public void reset() throws IOException;

  /**
   * Skips over and discards n bytes of data from this input stream. The skip method may, for a variety of reasons, end up skipping over
   * some smaller number of bytes, possibly 0. This may result from any of a number of conditions; reaching end of file before n bytes have been skipped is
   * only one possibility. The actual number of bytes skipped is returned.
   * @param n	Number of bytes to skip.
   * @return Number of bytes skipped.
   * @exception IOException	May be thrown.
   */
  @Override
  public int skipBytes(int n) throws IOException;

  /**
   * Bytes read from the underlying input stream.
   * @return The number of bytes readed since the beginning of this stream (Positive).
   */
  public int getReadedBytes();

  /**
   * This method will only work with input streams that support mark/reset.
   * @param readedBytes	The new number of bytes readed (Should be Positive).
   */
  public void setReadedBytes(int readedBytes);

}
