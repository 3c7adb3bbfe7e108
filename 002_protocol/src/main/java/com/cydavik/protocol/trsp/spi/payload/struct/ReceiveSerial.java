/*
 * Describes the ReceiveSerial payload: a device id followed by raw received bytes, with the
 * definition listing them in wire order.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldBytes;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Data a serial stream received: the device id, then the bytes up to the packet end.
 */
public class ReceiveSerial extends Payload {
    
    /**
     * One unsigned byte on the wire, 0..255.
     */
    public int deviceId;
    /**
     * Null until filled; it holds every byte after the id.
     */
    public byte[] data = null;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // FieldBytes comes last because it takes the rest of the packet.
            super("ReceiveSerial", ReceiveSerial.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldBytes("data")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ReceiveSerial();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
