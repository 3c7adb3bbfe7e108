/*
 * Contract for one member of a payload layout: how to write it, read it, size it, print it and
 * name it. PayloadDef calls link on every member in its constructor, then drives the other methods
 * in member order.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public abstract class PayloadMemberDef
{
    protected static final Logger log = Logger.getLogger(PayloadMemberDef.class.getName());
    
    /**
     * Stays null until link runs, so subclasses must not use it before the owning PayloadDef is
     * built.
     */
    protected PayloadDef payloadDef = null;
    
    protected PayloadMemberDef() { 
    }
    
    protected void link(PayloadDef payloadDef)
    {
        this.payloadDef = payloadDef;
    }
    
    protected abstract void write(Payload payload, DataOutput out) throws IOException;
    
    protected abstract void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException;
    
    /**
     * PayloadDef reads any negative result as a size that cannot be known, and may pass null to
     * ask for the static size.
     */
    protected abstract int getSize(Payload payload);

    protected abstract String toString(Payload payload);
    
    /**
     * Used by PayloadDef to name the member in error logs when reading fails.
     */
    protected abstract String getName();
}
