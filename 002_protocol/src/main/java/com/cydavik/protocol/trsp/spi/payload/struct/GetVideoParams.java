/*
 * Defines the GetVideoParams payload with one unsigned 8-bit deviceId member. The static
 * Definition supplies the payload name, the member list and new empty instances, and getDef
 * returns that shared object.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class GetVideoParams
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("GetVideoParams", GetVideoParams.class, new PayloadMemberDef[] { new FieldUInt8("deviceId") });
        }

        public Payload newPayload()
        {
            return new GetVideoParams();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    /**
     * Only 0 to 255 fit the unsigned 8-bit member.
     */
    public int deviceId;
}
