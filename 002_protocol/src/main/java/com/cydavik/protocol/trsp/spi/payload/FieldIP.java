/*
 * Carries an InetAddress field as four raw address bytes, building the address from them on read
 * and copying them out on write.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;

public class FieldIP extends PayloadFieldDef {

	public FieldIP(String fieldName) {
		super(fieldName);
	}

	protected int getSize(Payload payload) {
		return 4;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		byte[] ip = new byte[4];
		in.readFully(ip);
		try {
			// getByAddress with a 4-byte array gives an IPv4 address and does no name lookup.
			field.set(payload,InetAddress.getByAddress(ip));
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			InetAddress ip=(InetAddress) field.get(payload);
			// Only the first four bytes of getAddress are written, which for an IPv4 address is
			// the whole address.
			out.write(ip.getAddress(),0,4);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
