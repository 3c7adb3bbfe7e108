/*
 * Answers a connect serial stream request with a single FieldUInt8 device id member. newPayload
 * makes blank instances for the shared definition, and getDef returns that definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Answer to a connect serial stream request: the device id the stream uses from now on.
 */
public class SerialConnected extends Payload {
    
    public int deviceId;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("SerialConnected", SerialConnected.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId")
                }
            );
        }

        /**
         * Each call returns a new object, so instances filled for one packet are never reused for
         * another.
         */
        @Override
        public Payload newPayload() {
            return new SerialConnected();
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
