/*
 * Holds the line settings of a serial stream: a device id, three one-byte Flags settings and a
 * 32-bit baud rate. Definition lists the members in the wire order the class comment gives. The
 * three FieldFlags8 members carry the names of the fields typed SerialDataBits, SerialStopBits and
 * SerialParity. newPayload yields blank instances and getDef the shared definition.
 * SetSerialParams repeats this layout member for member.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Line settings of a serial stream, as the server reports them.
 * Wire order: deviceId, dataBits, stopBits, parity, baudRate.
 */
public class SerialParams extends Payload {
    
    public int deviceId;
    /**
     * Each Flags field starts as an empty object, never null, so a blank instance has all three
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
            
            super("SerialParams", SerialParams.class,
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
            return new SerialParams();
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
