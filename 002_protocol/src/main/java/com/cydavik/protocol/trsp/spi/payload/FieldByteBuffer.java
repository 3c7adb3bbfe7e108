/*
 * Binds a payload field of the util.spi ByteBuffer type to the rest of the packet. That class is
 * named in full because this package declares its own ByteBuffer. Read takes every byte left after
 * what the stream has already consumed, write emits the buffer's valid bytes, and link checks the
 * field's type before any I/O happens.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldByteBuffer extends PayloadFieldDef {

	public FieldByteBuffer(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		// Without a payload there is no data to measure, so -1 is returned; a null buffer counts
		// as 0 bytes.
		if (payload==null) return -1; 
		try {
		com.cydavik.protocol.util.spi.ByteBuffer data = (com.cydavik.protocol.util.spi.ByteBuffer) field.get(payload);
		if (data==null) return 0;
		return data.getSize();
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		// The length is what remains of the packet, e.g. packetSize 100 with 12 bytes already read
		// gives 88; a negative result means the header claims fewer bytes than have been read.
		int len = readedHeader.packetSize - in.getReadedBytes();
		if (len < 0)
			throw new IOException("Invalid packet size "+readedHeader.packetSize+" for PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName);
		com.cydavik.protocol.util.spi.ByteBuffer data = null;
		try {
		data = (com.cydavik.protocol.util.spi.ByteBuffer) field.get(payload);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
		// A missing buffer is created with exactly len bytes and stored in the field; an existing
		// one is reused and resized. Either way it is then filled from offset 0.
		if (data==null) {
			data = new com.cydavik.protocol.util.spi.ByteBuffer(len);
			try {
				field.set(payload,data);
			} catch (IllegalAccessException iae) {
				log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
				throw new java.lang.NullPointerException();
			}
		}
		else data.setSize(len);
		in.readFully(data.getBytes(),0,len);
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
		com.cydavik.protocol.util.spi.ByteBuffer data = (com.cydavik.protocol.util.spi.ByteBuffer) field.get(payload);
		if (data!=null && data.getSize()>0) out.write(data.getBytes(),0,data.getSize());
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void link(PayloadDef payloadDef) {
		super.link(payloadDef);
		// A field whose declared type cannot hold a util.spi ByteBuffer is rejected here at link
		// time, with a log entry and a NullPointerException, rather than failing later during a
		// read.
		if (field!=null && !field.getType().isAssignableFrom(com.cydavik.protocol.util.spi.ByteBuffer.class)) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" is not of type "+
				com.cydavik.protocol.util.spi.ByteBuffer.class.getName());
			throw new java.lang.NullPointerException();
		}
	}

}
