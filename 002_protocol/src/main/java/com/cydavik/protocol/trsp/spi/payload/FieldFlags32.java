/*
 * Reads and writes a Flags field as four bytes, setting the value on the Flags object already in
 * the field instead of creating one.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Flags;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldFlags32 extends PayloadFieldDef {

	public FieldFlags32(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		return 4;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		try {
			Flags f = (Flags) field.get(payload);
			// readInt returns a signed int, so a wire value with the top bit set arrives negative,
			// e.g. all ones as -1; the field must not be null.
			f.setValue(in.readInt());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			Flags f = (Flags) field.get(payload);
			out.writeInt(f.getValue());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
