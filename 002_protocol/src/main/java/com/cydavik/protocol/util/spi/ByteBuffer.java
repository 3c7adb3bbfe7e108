package com.cydavik.protocol.util.spi;

/**
 * This class represents a growing byte buffer.
 */
public class ByteBuffer {

  private static final int DEFAULT_INCREMENT = 256;

  /**
   * The byte storage.
   */
  protected byte[]	buffer = null;
  /**
   * Current size.
   */
  protected int		size = 0;
  /**
   * Current array size.
   */
  protected int		capacity;
  /**
   * Previously set in bytes.
   * Represents how much must the buffer grow once full.
   */
  protected int		increment;

  /**
   * Creates an empty buffer with 256 bytes increment and capacity.
   */
  public ByteBuffer() {
    this.increment = DEFAULT_INCREMENT;
    this.setCapacity(DEFAULT_INCREMENT);
  }

  /**
   * Creates a new buffer with given size.
   * Increment will be 256 bytes.<p>
   * @param initialSize	Initial size in bytes.
   */
  public ByteBuffer(int initialSize) {
    this.increment = DEFAULT_INCREMENT;
    // The size equals the capacity request, so the buffer starts with initialSize zero bytes
    // already counted as content.
    this.setCapacity(initialSize);
    this.size = initialSize;
  }

  /**
   * Creates a new buffer with given capacity and growing increment.
   * Increment will be 256 bytes if set to lower than 9.<p>
   * <b>Note:</b> A zero sized buffer will result in an initial capacity of one increment.<p>
   * @param initialSize		Initial capacity in bytes.
   * @param increment		Growing factor in bytes.
   */
  public ByteBuffer(int initialSize, int increment) {
    if (increment <= 8)
      increment = DEFAULT_INCREMENT;
    this.increment = increment;
    this.setCapacity(initialSize);
    this.size = initialSize;
  }

  /**
   * Appends a single byte to the end of the current buffer.
   * @param b	The byte
   */
  public final void add(int b) {
    // Growing to capacity + 1 rounds up to the next full increment. For example, capacity 256
    // becomes 512.
    if (size < capacity) {
      buffer[size++] = (byte)b;
    } else {
      setCapacity(capacity + 1);
      buffer[size++] = (byte)b;
    }
  }
  
  /**
   * Appends the given bytes to the end of the current buffer.
   * @param bytes	The byte array
   * @param off		Offset of source array
   * @param len		How many bytes must bes added
   */
  public final void add(byte[] bytes, int off, int len) {
    // Also grows when the new bytes would exactly fill the array.
    if (size + len >= capacity)
      setCapacity(size + len);
    System.arraycopy(bytes, off, buffer, size, len);
    size += len;
  }

  /**
   * Returns the direct reference to the buffer. Call is fast but direct buffer access may produce unexpected results (Esp. when size of buffer is manipulated).<p>
   * @return	Byte buffer.
   */
  public final byte[] getBytes() {
    return buffer;
  }

  /**
   * Get's the current size of the buffer.
   * @return	Current size.
   */
  public final int getSize() {
    return size;
  }

  /**
   * Changes the size of the buffer, growing the capacity if needed.<p>
   * @param newSize	New buffer size.
   */
  public final void setSize(int newSize) {
    // A newSize equal to the capacity takes the growing branch too.
    if (newSize < capacity)
      size = newSize;
    else {
      setCapacity(newSize);
      size = newSize;
    }
  }

  /**
   * Automatically chnages the capacity depending on the increment. Also it will take the size into account.
   * @param newCapacity	The desired new capacity.
   */
  private final void setCapacity(int newCapacity) {

    byte[]		newBuffer;

    // Rounds the request up to a whole number of increments. For example, 300 with increment 256
    // gives (300 + 255) / 256 = 2, so the capacity is 512. A request of 0 still gets one
    // increment.
    newCapacity = (newCapacity + increment - 1) / increment;
    if (newCapacity == 0)
      newCapacity = 1;
    capacity = newCapacity * increment;
    newCapacity *= increment;

    newBuffer = new byte[capacity];
    // Only the first size bytes survive a resize. Anything written past size through getBytes() is
    // lost.
    if (buffer != null)
      System.arraycopy(buffer, 0, newBuffer, 0, size);
    buffer = newBuffer;
  }

  @Override
  public String toString() {
    return "ByteBuffer[ size="+size+"; capacity="+capacity+" ]";
  }
}
