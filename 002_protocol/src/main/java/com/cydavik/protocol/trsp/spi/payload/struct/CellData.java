/*
 * Holds a CellData body: a 16-bit cell count, an 8-bit device id, an 8-bit flags byte held as
 * CellDataFlags, and a byte buffer. The member defs list these fields by name in declaration
 * order. newPayload supplies an empty instance, and getDef returns the shared static def.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteBuffer;
import com.cydavik.protocol.trsp.spi.payload.FieldFlags8;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;
import com.cydavik.protocol.util.spi.ByteBuffer;

public class CellData extends Payload {
    
    /**
     * Has no initializer, so it starts at Java's default 0, as deviceId does. flags and data start
     * as new empty objects.
     */
    public int cellCount;
    public int deviceId;
    public CellDataFlags flags = new CellDataFlags();
    public ByteBuffer data = new ByteBuffer();
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("CellData", CellData.class,
                new PayloadMemberDef[] {
                    new FieldUInt16("cellCount"),
                    new FieldUInt8("deviceId"),
                    new FieldFlags8("flags"),
                    new FieldByteBuffer("data")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new CellData();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
