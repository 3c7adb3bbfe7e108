/*
 * Holds an Access_Request body: two unsigned 32-bit words followed by a Radius value. Each member
 * def carries the exact name of one public field, in declaration order. newPayload supplies a
 * blank instance, and getDef links every instance to the single static def.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;
import com.cydavik.protocol.trsp.spi.payload.radius.FieldRadius;
import com.cydavik.protocol.trsp.spi.payload.radius.Radius;

public class AccessRequest extends Payload {
    
    /**
     * Kept as a plain Java int, so a word with bit 31 set reads as negative here; 0x80000000 shows
     * as -2147483648.
     */
    public int flags = 0;
    public int permissions = 0;
    /**
     * Starts null, unlike the zeroed int fields, so a new instance has no Radius until one is
     * assigned.
     */
    public Radius radius = null;
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Access_Request", AccessRequest.class,
                new PayloadMemberDef[] {
                    new FieldUInt32("flags"),
                    new FieldUInt32("permissions"),
                    new FieldRadius("radius")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new AccessRequest();
        }

    }
    
    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
