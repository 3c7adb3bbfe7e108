/*
 * Maps a String field to a fixed ASCII slot of strLength bytes, padded with zeros on write and cut
 * at the first zero on read.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldBStr extends PayloadFieldDef {

	protected int strLength;

	public FieldBStr(String fieldName, int strLength) {
		super(fieldName);
		this.strLength=strLength;
	}

	protected int getSize(Payload payload) {
		return strLength;
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		byte[] str=new byte[strLength];
		in.readFully(str);
		int readStrLen;
		// The text ends at the first zero byte, or at strLength if there is none; with strLength
		// 4, the bytes 'A', 'B', 0, 'Z' give "AB".
		for (readStrLen=0; readStrLen<strLength;readStrLen++)
			if (str[readStrLen]==0) break;
		try {
			field.set(payload,new String(str,0,readStrLen,"ASCII"));
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			String str=(String) field.get(payload);
			byte [] buf = str.getBytes("ASCII");
			// Strings shorter than the slot are written whole; longer or equal ones are cut to
			// strLength-1 so at least one zero follows. With strLength 8, "HELLO" writes 5 bytes
			// plus 3 zeros, and a 10-character string writes 7 bytes plus 1 zero.
			int len = (buf.length < strLength)? buf.length : strLength-1;

			out.write(buf, 0, len);
			while (len++ < strLength) out.writeByte(0);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}
}
