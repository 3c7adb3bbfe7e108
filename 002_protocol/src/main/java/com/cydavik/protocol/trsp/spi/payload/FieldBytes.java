/*
 * Binds a byte[] payload field to all bytes left in the packet: read allocates a new array for the
 * remainder and stores it, write emits the array as it is, and getSize reports its length.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldBytes extends PayloadFieldDef {

	public FieldBytes(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		// A null payload yields -1 and a null array yields 0, the same as in FieldByteBuffer.
		if (payload==null) return -1; 
		try {
		byte[] data = (byte[]) field.get(payload);
		if (data==null) return 0;
		return data.length;
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		// E.g. packetSize 40 after 16 bytes read leaves 24; a result of 0 still stores an empty
		// array.
		int len = readedHeader.packetSize - in.getReadedBytes();
		if (len < 0)
			throw new IOException("Invalid packet size "+readedHeader.packetSize+" for PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName);
		byte[] data = new byte[len];
		in.readFully(data);
		try {
			field.set(payload,data);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
		byte[] data = (byte[]) field.get(payload);
		// Null and empty arrays write nothing.
		if (data!=null && data.length>0) out.write(data,0,data.length);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

}
