/*
 * Maps an int field to a signed 16-bit value on the wire.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldInt16 extends PayloadFieldDef {

	public FieldInt16(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		return 2;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		try {
			// readShort sign-extends, so a raw 0xFFFF stores -1 and 0x8000 stores -32768.
			field.setInt(payload,in.readShort());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			// Only the low 16 bits are written, so ints outside -32768..32767 lose their high
			// bits, e.g. 70000 goes out as 0x1170.
			out.writeShort(field.getInt(payload));
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
