/*
 * Names the bits of the 32-bit flags word in CompParams as Flag constants, each built from one
 * mask and a name string. The name strings are mixed case and differ from the identifiers, for
 * example AUTO_SPEED carries "AutoSpeed". getFlags returns the public array in declaration order.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class CompFlags extends Flags {

    public static class CompFlag extends Flag {
        protected CompFlag (int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected CompFlag(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * The first eight constants take consecutive bits 0 to 7 (0x01 to 0x80). PROGRESSIVE_UPDATE
     * jumps to bit 15 (0x8000), leaving bits 8 to 14 unnamed.
     */
    public static final CompFlag AUTO_SPEED= new CompFlag(0x00000001, "AutoSpeed" );
    public static final CompFlag AUTO_COLOR= new CompFlag(0x00000002, "AutoColor" );
    public static final CompFlag AUTO_FEATURE= new CompFlag( 0x00000004, "AutoFeature" );
    public static final CompFlag MIN_FRAME_TIME= new CompFlag(0x00000008, "MinFrameTime" );
    public static final CompFlag MAX_FRAME_TIME= new CompFlag( 0x00000010, "MaxFrameTime" );
    public static final CompFlag COMP_ALL_FIELDS= new CompFlag(0x00000020, "CompAllFields" );
    public static final CompFlag CURSOR_AREA= new CompFlag( 0x00000040, "CursorArea" );
    public static final CompFlag FLOW_CONTROL= new CompFlag(0x00000080, "FlowControl" );
    public static final CompFlag PROGRESSIVE_UPDATE= new CompFlag( 0x00008000, "ProgressiveUpdate" );
    
    /**
     * The comma after the last element is legal in a Java array initializer and adds no
     * ninth-plus-one element; the array holds nine flags.
     */
    public static final Flag flags[] = {
        AUTO_SPEED,
        AUTO_COLOR,
        AUTO_FEATURE,
        MIN_FRAME_TIME,
        MAX_FRAME_TIME,
        COMP_ALL_FIELDS,
        CURSOR_AREA,
        FLOW_CONTROL,
        PROGRESSIVE_UPDATE,
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
