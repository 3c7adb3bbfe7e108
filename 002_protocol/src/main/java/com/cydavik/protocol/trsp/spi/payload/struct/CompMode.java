/*
 * Names the values of the compressMode word in CompParams as Flag constants, listed in the public
 * array that getFlags returns.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class CompMode extends Flags {

    public static class Mode extends Flag {
        protected Mode (int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected Mode(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }
    
    /**
     * LEGACY pairs value 0 with mask 0x07, which covers the three bits that JBIG, LZO and
     * LZO_EXTENDED use one at a time (1, 2 and 4).
     */
    public static final Mode LEGACY = new Mode( 0 , 0x07, "Legacy" );
    public static final Mode JBIG= new Mode( 1, "JBIG" );
    public static final Mode LZO= new Mode( 2, "LZO" );
    public static final Mode LZO_EXTENDED= new Mode( 4, "LZOExtended" );
    
    public static final Flag flags[] = {
        LEGACY,
        JBIG,
        LZO,
        LZO_EXTENDED
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
