package com.cydavik.protocol.util.spi;

/**
 * A mutable int that a method fills in for its caller.
 */
public class IntReference {

	/**
	 * Lzo1xDecompressor reads the room from it and writes the output length back into it.
	 */
	public int value;

	public IntReference() {
		this(0);
	}

	public IntReference(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
