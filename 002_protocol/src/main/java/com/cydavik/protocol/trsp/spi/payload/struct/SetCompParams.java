/*
 * Asks to set the compression params of a device as a device id followed by a nested CompParams,
 * the same member layout as RspCompParams. newPayload gives fresh blank instances, and getDef
 * returns the one shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldPayload;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Sets the compression params of the device id.
 */
public class SetCompParams extends Payload {
    
    public int deviceId;
    /**
     * Starts as an empty CompParams rather than null, so the nested member has an object from
     * construction on.
     */
    public CompParams params = new CompParams();

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("SetCompParams", SetCompParams.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldPayload("params", CompParams.def)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new SetCompParams();
        }

    }

    /**
     * Built once when the class is initialised; getDef returns this same object for every
     * instance.
     */
    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
