/*
 * Reads and writes a numeric array field as consecutive unsigned 16-bit elements, two bytes each,
 * through the PayloadFieldArrayDef hooks, and prints it in hex.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class FieldUInt16Array extends PayloadFieldArrayDef {

	public FieldUInt16Array(String fieldName, int arraySize) {
		super(fieldName,arraySize);
	}

	protected int getAtomSize(Payload payload) {
		return 2;
	}

	protected void readArray(BufferedDataInputStream in, Object array, int arraySize) throws IOException {
		// Each element is read unsigned and stored by reflection, so the array's element type must
		// accept an int, such as int[].
		for (int i=0; i<arraySize; i++) 
			Array.setInt(array, i, in.readUnsignedShort());
	}

	protected void writeArray(Object array, int arraySize, DataOutput out) throws IOException {
		for (int i=0; i<arraySize; i++) 
			out.writeShort(Array.getInt(array, i));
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
				// Elements are widened to long and printed in hex without padding, e.g. 255 as
				// "ff" and 4096 as "1000".
				long atom = Array.getLong(val,i);
				res.append(Long.toHexString(atom));
			}
			res.append('}');
		}
		else res.append("<null>");
		return res.toString();
	}

}
