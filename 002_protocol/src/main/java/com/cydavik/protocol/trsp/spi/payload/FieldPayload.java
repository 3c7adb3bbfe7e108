/*
 * Embeds another payload as a field. Size, read and write are all handed to the nested PayloadDef,
 * and its instance is created on the first read if the field is empty.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldPayload extends PayloadFieldDef {

	/**
	 * This field hides the inherited payloadDef, so inside this class, log messages included, the
	 * name refers to the nested definition.
	 */
	protected PayloadDef payloadDef;

	public FieldPayload(String fieldName, PayloadDef payloadDef) {
		super(fieldName);
		this.payloadDef=payloadDef;
	}

	protected int getSize(Payload payload) {
		// With no instance, the nested definition's static size is used; otherwise its size for
		// the current nested payload.
		if (payload==null) return payloadDef.getStaticSize();
		try {
			Payload p = (Payload) field.get(payload);
			return payloadDef.getSize(p);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
		try {
			Payload p = (Payload) field.get(payload);
			// Creating and storing the nested instance before delegating lets a fresh outer
			// payload be filled in a single read pass.
			if (p==null) {
				p = payloadDef.getPayload();
				field.set(payload,p);
			}
			payloadDef.read(in, readedHeader,p);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

	protected void write(Payload payload, DataOutput out) throws IOException {
		try {
			Payload p = (Payload) field.get(payload);
			payloadDef.write(p,out);
		} catch (IllegalAccessException iae) {
			log.fatal("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
			throw new java.lang.NullPointerException();
		}
	}

}
