/*
 * Holds a CompParams body: a 32-bit flags word, a 16-bit cct mode, a 16-bit cache depth, a 32-bit
 * compress mode, four unsigned 32-bit numbers and three reserved 32-bit words. The three
 * Flags-typed fields start as new objects and the ints start at zero. Each member def names one
 * field, in declaration order.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags16;
import com.cydavik.protocol.trsp.spi.payload.FieldFlags32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32Array;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class CompParams extends Payload {
    
    public CompFlags flags = new CompFlags();
    public CctMode cct = new CctMode();
    public int cacheDepth = 0;
    public CompMode compressMode = new CompMode();
    /**
     * Has no initializer, so it starts at Java's default 0, like the explicitly zeroed fields
     * around it.
     */
    public int speed;  
    public int minFrameTime = 0;
    public int maxFrameTime = 0;
    public int smoothing = 0;      // smoothing factor
    /**
     * Allocated with 3 elements to match FieldUInt32Array("reserved", 3); the two numbers must
     * change together.
     */
    public int[] reserved = new int [3];      // for future growth
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("CompParams", CompParams.class,
                new PayloadMemberDef[] {
                    new FieldFlags32("flags"),
                    new FieldFlags16("cct"),
                    new FieldUInt16("cacheDepth"),
                    new FieldFlags32("compressMode"),
                    new FieldUInt32("speed"),
                    new FieldUInt32("minFrameTime"),
                    new FieldUInt32("maxFrameTime"),
                    new FieldUInt32("smoothing"),
                    new FieldUInt32Array("reserved", 3),
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new CompParams();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
