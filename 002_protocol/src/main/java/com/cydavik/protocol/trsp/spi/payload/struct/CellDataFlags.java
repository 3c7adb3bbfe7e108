/*
 * Names bits of the CellData flags byte as Flag constants, each built from a single mask and a
 * name. getFlags returns them in declaration order through this class's public array.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class CellDataFlags extends Flags {

    public static class CellFlag extends Flag {
        protected CellFlag (int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected CellFlag(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }
    
    /**
     * LZO and RLE take the two lowest bits, 0x01 and 0x02.
     */
    public static final CellFlag LZO = new CellFlag(0x01, "LZO");
    public static final CellFlag RLE = new CellFlag(0x02, "RLE");
    public static final CellFlag PACK = new CellFlag(0x04, "PACK");
    public static final CellFlag PIPELINE = new CellFlag(0x04, "PIPELINE");
    
    public static final Flag flags[] = {
        LZO,
        RLE,
        PACK,
        PIPELINE
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
