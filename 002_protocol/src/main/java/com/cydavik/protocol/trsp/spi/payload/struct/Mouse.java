/*
 * Defines the Mouse payload: an unsigned 8-bit deviceId, an 8-bit function code read through
 * MouseFunction, and signed 16-bit x and y. The order in the definition fixes where each member
 * sits.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class Mouse
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Mouse", Mouse.class, new PayloadMemberDef[] { 
                    new FieldUInt8("deviceId"),
                    new FieldFlags8("function"),
                    new FieldInt16("x"),
                    new FieldInt16("y"),
               } );
        }

        public Payload newPayload()
        {
            return new Mouse();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    public int deviceId;
    /**
     * Created up front so the function is not null on a new instance.
     */
    public MouseFunction function = new MouseFunction();
    /**
     * Signed 16-bit member, so values from -32768 to 32767 fit.
     */
    public int x;
    public int y;
}
