/*
 * Describes the NewVideoMode payload as public fields plus one static definition. The definition
 * lists the wire fields in order, each member naming one of those fields, and newPayload makes
 * empty instances to be filled.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * A new video mode: colour mode, logical (sent) and actual (shown) screen size, cell size and
 * the number of cells that follow in CellData packets.
 */
public class NewVideoMode extends Payload {
    
    /**
     * Sent as one unsigned byte, so 0..255.
     */
    public int deviceId;
    /**
     * Initialised here so the 16-bit flag field always has an object to hold its bits.
     */
    public CctMode cct = new CctMode();
    /**
     * The size fields are unsigned 16-bit values, so 0..65535 each.
     */
    public int logicalHSize;
    public int logicalVSize;
    public int actualHSize;
    public int actualVSize;
    public int cellHSize;
    public int cellVSize;
    public int cellCount;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // The member order is the wire order: 1-byte id, 2-byte cct, six 2-byte sizes and a
            // 4-byte count, 19 bytes in all.
            super("NewVideoMode", NewVideoMode.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldFlags16("cct"),
                    new FieldUInt16("logicalHSize"),
                    new FieldUInt16("logicalVSize"),
                    new FieldUInt16("actualHSize"),
                    new FieldUInt16("actualVSize"),
                    new FieldUInt16("cellHSize"),
                    new FieldUInt16("cellVSize"),
                    new FieldUInt32("cellCount")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new NewVideoMode();
        }

    }

    /**
     * One definition shared by all instances; getDef returns it.
     */
    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
