package com.cydavik.protocol.util.spi;

/**
 * A mutable boolean that a method fills in for its caller.
 */
public class BooleanReference {

	/**
	 * Public, so the filling method can set it directly; getValue and setValue reach the same
	 * field.
	 */
	public boolean value;

	public BooleanReference() {
		this(false);
	}

	public BooleanReference(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
