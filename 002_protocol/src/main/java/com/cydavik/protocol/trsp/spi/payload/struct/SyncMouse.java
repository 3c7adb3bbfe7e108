/*
 * Carries a device id and a one-byte SyncMouseFlags set, listed in that order. newPayload gives
 * blank instances, and getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Asks the server to move the target's mouse to a known place (upper left).
 */
public class SyncMouse extends Payload {
    
    public int deviceId;
    /**
     * Starts as an empty SyncMouseFlags object, never null; UPPER_LEFT is the only flag it can
     * carry.
     */
    public SyncMouseFlags syncFlags = new SyncMouseFlags();

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("SyncMouse", SyncMouse.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldFlags8("syncFlags")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new SyncMouse();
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
