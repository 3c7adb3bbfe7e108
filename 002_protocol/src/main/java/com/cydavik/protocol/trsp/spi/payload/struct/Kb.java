/*
 * Defines the Kb payload: an unsigned 8-bit deviceId followed by a byte buffer named data. The
 * static definition supplies the member list and makes empty Kb instances, and getDef returns it.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteBuffer;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;
import com.cydavik.protocol.util.spi.ByteBuffer;

public class Kb
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Kb", Kb.class, new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldByteBuffer("data"),
               } );
        }

        public Payload newPayload()
        {
            return new Kb();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    public int deviceId;
    /**
     * Starts null, unlike the Flags fields in other payloads, so a caller assigns a buffer.
     */
    public ByteBuffer data = null;
}
