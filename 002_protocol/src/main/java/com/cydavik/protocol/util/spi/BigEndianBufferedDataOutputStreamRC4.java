/*
 * Applies an RC4-style keystream to the buffered big-endian output just before it is flushed.
 * setKey runs once in the constructor. Each flush XORs writeBuffer in place from index 0 up to
 * writePos, advancing the keystream one step per byte, and only then passes the bytes to the base
 * flush.
 */
package com.cydavik.protocol.util.spi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A high performance, buffered data output stream with write-ahead capabilities, big endian storage order and RC4 de/en-cryption.
 */
public class BigEndianBufferedDataOutputStreamRC4 extends BigEndianBufferedDataOutputStream {

  private int		keySize;
  private int		state[] = new int[256];
  private int		x, y;

  private void setKey(byte[] key) {

    int		counter, a, b;

    for (counter=0; counter<256; counter++)
      state[counter] = (byte)counter;

    x = 0;
    y = 0;

    counter = 0;
    b = 0;
    for (a=0; a<256; a++) {
      b = (key[counter] + state[a] + b) & 0xff;
      int c = state[a]; state[a] = state[b]; state[b] = c; // Swap a, b
      counter++;
      if (counter >= key.length)
        counter = 0;
    }
  }

  public BigEndianBufferedDataOutputStreamRC4(OutputStream out, byte[] rc4Key) {
    super(out);
    setKey(rc4Key);
  }

  @Override
  public final void flush() throws IOException {

    int a, b, pos;

    for (pos=0; pos<writePos; pos++) {

      x = (x + 1) & 0xff;
      a = state[x];
      y = (y + a) & 0xff;
      b = state[y];
      state[x] = b;
      state[y] = a;
      writeBuffer[pos] ^= state[(a + b) & 0xff];
    }

    // Must come after the loop so that the underlying stream receives the encrypted bytes.
    super.flush();
  }
}
