/*
 * Base type for decoded packet bodies; a payload can be handed back to its definition for reuse,
 * and a flag guards against handing it back twice.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Logger;

public abstract class Payload {
    protected static final Logger log = Logger.getLogger(Payload.class.getName());
    
    /**
     * Set by release and cleared by PayloadDef.getPayload when the object is taken from the cache
     * again.
     */
    protected boolean released = false;

    public Payload() {
    }

    public abstract PayloadDef getDef();

    /**
     * A second release only logs an error, so the same object is never cached twice.
     */
    protected synchronized void release() {
        if (released) {
            log.error("Payload " + getDef().getPayloadName() + " is already RELEASED!");
        } else {
            released = true;
            getDef().release(this);
        }
    }

    public String toString() {
        return getDef().toString(this);
    }
}
