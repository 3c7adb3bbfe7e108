/*
 * Maps an int field to an unsigned 16-bit value on the wire.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldUInt16 extends PayloadFieldDef {

	public FieldUInt16(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		return 2;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		try {
			// The unsigned read keeps the value in 0..65535, so 0xFFFF stores 65535 rather than
			// the -1 that FieldInt16 would store.
			field.setInt(payload,in.readUnsignedShort());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			// writeShort keeps the low 16 bits, so any value in 0..65535 comes back unchanged.
			out.writeShort(field.getInt(payload));
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
