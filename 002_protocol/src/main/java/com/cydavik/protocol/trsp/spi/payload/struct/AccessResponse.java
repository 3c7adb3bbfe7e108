/*
 * Holds an Access_Response body: a flags word and a permissions word, each held in its own Flags
 * subclass, then a Radius value. Unlike AccessRequest, both words are objects created with the
 * instance, so they are never null on a new payload. Only radius starts null. The member defs name
 * these three fields in the order they are declared.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;
import com.cydavik.protocol.trsp.spi.payload.radius.FieldRadius;
import com.cydavik.protocol.trsp.spi.payload.radius.Radius;

public class AccessResponse extends Payload {
    
    public AccessResponseFlags flags = new AccessResponseFlags();
    public AccessResponsePermissions permissions = new AccessResponsePermissions();
    public Radius radius = null;
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Access_Response", AccessResponse.class,
                new PayloadMemberDef[] {
                    new FieldFlags32("flags"),
                    new FieldFlags32("permissions"),
                    new FieldRadius("radius")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new AccessResponse();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
