/*
 * Defines the GetCompParams payload: two unsigned 8-bit members, deviceId then getPVSettings, in
 * that order. The shared static definition builds empty instances, and getDef returns that
 * definition for every instance.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class GetCompParams
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("GetCompParams", GetCompParams.class, new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldUInt8("getPVSettings")
            });
        }

        public Payload newPayload()
        {
            return new GetCompParams();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    public int deviceId;
    /**
     * Held as an int, but the member is an unsigned 8-bit field, so only 0 to 255 fit.
     */
    public int getPVSettings;
}
