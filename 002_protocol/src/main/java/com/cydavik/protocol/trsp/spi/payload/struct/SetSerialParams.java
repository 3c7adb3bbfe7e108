/*
 * Carries the serial line settings a client asks for: a device id, three FieldFlags8 settings and
 * a FieldUInt32 baud rate. The members come in the same order as SerialParams, so both carry the
 * same layout. newPayload yields blank instances, and getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Line settings the client asks for; the same layout as SerialParams.
 */
public class SetSerialParams extends Payload {
    
    public int deviceId;
    /**
     * Each Flags field starts as an empty object, never null, so a blank request has all three
     * settings present.
     */
    public SerialDataBits dataBits = new SerialDataBits();
    public SerialStopBits stopBits = new SerialStopBits();
    public SerialParity parity = new SerialParity();
    /**
     * Plain int for a FieldUInt32 member; a rate such as 115200 fits well inside the positive int
     * range.
     */
    public int baudRate;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("SetSerialParams", SetSerialParams.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldFlags8("dataBits"),
                    new FieldFlags8("stopBits"),
                    new FieldFlags8("parity"),
                    new FieldUInt32("baudRate")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new SetSerialParams();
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
