/*
 * Holds a byte array allocated in whole blocks of the increment, plus a logical size that may be
 * smaller; getBytes exposes the raw array and getSize tells how much of it is valid.
 */
package com.cydavik.protocol.trsp.spi.payload;

public class ByteBuffer {

	private static final int DEFAULT_INCREMENT = 256;

	protected byte[] buffer;
	protected int size;
	protected int capacity;
	protected int increment;

	public ByteBuffer () {
		buffer=null;
		size=0;
		increment=DEFAULT_INCREMENT;
		setCapacity(DEFAULT_INCREMENT);
	}

	public ByteBuffer (int initialSize) {
		buffer=null;
		size=0;
		increment=DEFAULT_INCREMENT;
		setCapacity(initialSize);
		size=initialSize;
	}

	public final byte[] getBytes() {
		return buffer;
	}

	public final int getSize() {
		return size;
	}

	public final void setSize(int newSize) {
		if (newSize<capacity) size=newSize;
		else {
			setCapacity(newSize);
			size=newSize;
		}
	}

	private final void setCapacity(int newCapacity) {
		// Rounds up to whole blocks, e.g. 300 gives (300+255)/256 = 2 blocks, so capacity 512, and
		// 0 is raised to one block of 256; the new array does not keep the old bytes.
		newCapacity=(newCapacity+increment-1)/increment;
		if (newCapacity==0) newCapacity=1;
		capacity=newCapacity*increment;
		newCapacity=newCapacity*increment;
		buffer=new byte[capacity];
	}
}
