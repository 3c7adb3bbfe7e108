/*
 * Reads and writes a byte[] field as raw bytes, one byte per element, through the array hooks of
 * PayloadFieldArrayDef, and renders it as two-digit hex for debugging.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class FieldByteArray extends PayloadFieldArrayDef {

	public FieldByteArray(String fieldName, int arraySize) {
		super(fieldName,arraySize);
	}

	protected int getAtomSize(Payload payload) {
		return 1;
	}

	protected void readArray(BufferedDataInputStream in, Object array, int arraySize) throws IOException {
		// Fills the first arraySize slots of the array it is given, which must already be a byte[]
		// at least that long.
		in.readFully((byte[])array,0,arraySize);
	}

	protected void writeArray(Object array, int arraySize, DataOutput out) throws IOException {
		out.write((byte[])array,0,arraySize);
	}

	protected String toString(Payload payload) {
		StringBuffer res = new StringBuffer();
		res.append(fieldName);
		res.append('[');
		res.append(getArraySize(payload));
		res.append("]=");
		Object val = null;
		try { val = field.get(payload); }
		catch (Exception e) {
			res.append('<');
			res.append(e.getMessage());
			res.append('>');
			return res.toString();
		}
		if (val!=null) {
			res.append("{");
			int size = Array.getLength(val);
			for (int i=0; i<size; i++) {
				if (i!=0) res.append(' ');
				// Masking with 0xff turns negative bytes into 0..255, and values up to 0x0f get a
				// leading zero, so -1 prints "ff" and 10 prints "0a".
				int atom = Array.getByte(val,i) & 0xff;
				if (atom>0x0f) res.append(Integer.toHexString(atom));
				else {
					res.append('0');
					res.append(Integer.toHexString(atom));
				}
			}
			res.append('}');
		}
		else res.append("<null>");
		return res.toString();
	}

}
