/*
 * Applies an RC4-style keystream to data read through the little-endian buffered input stream.
 * Each constructor runs setKey once. postProcessBuffer then XORs each byte of the given range with
 * the next keystream byte; for example, a call with pos 10 and len 4 transforms indexes 10 through
 * 13.
 */
package com.cydavik.protocol.util.spi;

import java.io.InputStream;

/**
 * A high performance, buffered data input stream with read-ahead capabilities, little endian storage order and RC4 de/en-cryption.
 */
public class LittleEndianBufferedDataInputStreamRC4 extends LittleEndianBufferedDataInputStream {

  private int		keySize;
  private int		state[] = new int[256];
  private int		x, y;

  /**
   * Shuffles state 256 times while cycling through the key. An empty key throws on its first
   * index.
   */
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

  public LittleEndianBufferedDataInputStreamRC4(InputStream in, byte[] rc4Key) {
    super(in);
    setKey(rc4Key);
  }

  public LittleEndianBufferedDataInputStreamRC4(InputStream in, int size, byte[] rc4Key) {
    super(in, size);
    setKey(rc4Key);
  }

  @Override
  protected final void postProcessBuffer(byte[] buffer, int pos, int len) {

    int maxPos, a, b;

    maxPos = pos + len;

    while (pos < maxPos) {
      x = (x + 1) & 0xff;
      a = state[x];
      y = (y + a) & 0xff;
      b = state[y];
      state[x] = b;
      state[y] = a;
      buffer[pos++] ^= state[(a + b) & 0xff];
    }
  }
}
