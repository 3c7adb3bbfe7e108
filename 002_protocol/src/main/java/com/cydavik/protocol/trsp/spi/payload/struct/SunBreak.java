/*
 * Carries a single FieldUInt8 device id naming the serial line that gets the break; newPayload and
 * getDef give blank instances and the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Sends a break on the serial line of the device id.
 */
public class SunBreak extends Payload {
    
    public int deviceId;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("SunBreak", SunBreak.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new SunBreak();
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
