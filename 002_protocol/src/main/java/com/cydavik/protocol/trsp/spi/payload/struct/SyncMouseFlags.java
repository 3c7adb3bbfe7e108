/*
 * Defines the bit flags a SyncMouse request can set; getFlags returns the fixed list, which holds
 * only UPPER_LEFT.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Flags of a SyncMouse request.
 */
public class SyncMouseFlags extends Flags {

    public static class SyncMouseFlag extends Flag {
        protected SyncMouseFlag(int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected SyncMouseFlag(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Passes only a mask, unlike the value-and-mask constants of the serial settings, so it stands
     * for the single bit 0x01.
     */
    public static final SyncMouseFlag UPPER_LEFT = new SyncMouseFlag(0x01, "UPPER_LEFT");

    public static final Flag flags[] = {
        UPPER_LEFT
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
