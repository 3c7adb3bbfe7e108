/*
 * Describes the Notify payload as public fields and one static definition that lists the wire
 * fields in order.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.FieldXML;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * A video event: the device id, the event, its int parameter, and a text (the new target)
 * up to the packet end.
 */
public class Notify extends Payload {
    
    public int deviceId;
    /**
     * Initialised so the 8-bit event field always has an object to hold its value; the codes are
     * the NotifyEvent constants.
     */
    public NotifyEvent event = new NotifyEvent();
    public int param;
    /**
     * Stays null until a packet fills it.
     */
    public String data = null;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // Wire order: 1-byte device id, 1-byte event, 4-byte param; the XML text is last
            // because it takes the rest of the packet.
            super("Notify", Notify.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldFlags8("event"),
                    new FieldUInt32("param"),
                    new FieldXML("data")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new Notify();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
