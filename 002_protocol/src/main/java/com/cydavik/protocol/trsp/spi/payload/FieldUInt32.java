/*
 * Maps an int field to four bytes on the wire.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldUInt32 extends PayloadFieldDef {

	public FieldUInt32(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		return 4;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		try {
			// The value read lands in a signed int, so wire values above 0x7FFFFFFF appear
			// negative, e.g. 0xFFFFFFFF as -1.
			field.setInt(payload,in.readInt());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			// Writing the int back produces the same four bytes, so the value survives a read and
			// write even when it reads as negative.
			out.writeInt(field.getInt(payload));
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
