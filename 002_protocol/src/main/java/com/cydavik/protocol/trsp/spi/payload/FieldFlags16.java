/*
 * Reads and writes a Flags field as a two-byte value, updating the Flags object already in the
 * field rather than replacing it.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Flags;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldFlags16 extends PayloadFieldDef {

	public FieldFlags16(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		return 2;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		try {
			Flags f = (Flags) field.get(payload);
			// The field must already hold a Flags instance, since read only calls setValue on it;
			// values come in as 0..65535.
			f.setValue(in.readUnsignedShort());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			Flags f = (Flags) field.get(payload);
			// Only the low 16 bits go out, so 0x12345 is written as 0x2345.
			out.writeShort((short)f.getValue());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
