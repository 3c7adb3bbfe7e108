/*
 * Names the bits of the Refresh flag byte.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Flags of a Refresh request.
 */
public class RefreshFlags extends Flags {

    public static class RefreshFlag extends Flag {
        protected RefreshFlag(int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected RefreshFlag(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Built with the single-mask constructor, so it stands for the one bit 0x01.
     */
    public static final RefreshFlag COLOR_CALIBRATE = new RefreshFlag(0x01, "COLOR_CALIBRATE");

    /**
     * Holds only the one flag, so only bit 0x01 has a name.
     */
    public static final Flag flags[] = {
        COLOR_CALIBRATE
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
