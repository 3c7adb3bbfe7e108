/*
 * Reads and writes one unsigned byte into an int payload member through the inherited reflective
 * field, so the field always takes one byte on the wire.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldUInt8 extends PayloadFieldDef
{
    public FieldUInt8(final String memberName)
    {
        super(memberName);
    }

    @Override
    protected int getSize(final Payload payload)
    {
        return 1;
    }

    @Override
    protected void read(BufferedDataInputStream in, PacketHeader readedHeader, final Payload payload) throws IOException
    {
        try{
            // readUnsignedByte yields 0..255, so the wire byte 0xFF is stored as 255, not -1.
            field.setInt(payload, in.readUnsignedByte());
        }
        catch(IllegalAccessException iae){
            // An inaccessible field means the definition is broken, so it is logged as fatal and
            // turned into an unchecked exception instead of an IOException.
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void write(final Payload payload,
                         final DataOutput out) throws IOException
    {
        try{
            // writeByte keeps only the low eight bits, so a member value of 256 is sent as 0.
            out.writeByte(field.getInt(payload));
        }
        catch(IllegalAccessException iae){
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

}
