/*
 * Defines the KbStatus payload: a 16-bit status word, a 16-bit count, an 8-bit deviceId and raw
 * bytes. The status word is read through KbStatusFlags, which names its keyboard bits and small
 * multi-bit fields.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldBytes;
import com.cydavik.protocol.trsp.spi.payload.FieldFlags16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class KbStatus
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            // status comes before count and deviceId, then the raw bytes.
            super("KbStatus", KbStatus.class, new PayloadMemberDef[] { 
                new FieldFlags16("status"),
                new FieldUInt16("count"),
                new FieldUInt8("deviceId"),
                new FieldBytes("data")
            } );
        }

        public Payload newPayload()
        {
            return new KbStatus();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    /**
     * Created up front so the status flags are not null on a new instance.
     */
    public KbStatusFlags status = new KbStatusFlags();
    public int count;
    public int deviceId;
    /**
     * Null until bytes are assigned.
     */
    public byte [] data;
}
