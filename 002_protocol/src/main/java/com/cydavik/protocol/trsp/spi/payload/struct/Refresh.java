/*
 * Describes the Refresh request payload as three one-byte fields and the definition that lists
 * them in wire order.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Asks for a full refresh, an auto sense (autoSense = 1) or a colour calibration (flag).
 */
public class Refresh extends Payload {
    
    /**
     * One unsigned byte on the wire.
     */
    public int deviceId;
    /**
     * Initialised so the flag byte always has an object; COLOR_CALIBRATE is its only named flag.
     */
    public RefreshFlags flags = new RefreshFlags();
    /**
     * One byte; a value of 1 asks for an auto sense.
     */
    public int autoSense;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // Three bytes in all: device id, flags, autoSense.
            super("Refresh", Refresh.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldFlags8("flags"),
                    new FieldUInt8("autoSense")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new Refresh();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
