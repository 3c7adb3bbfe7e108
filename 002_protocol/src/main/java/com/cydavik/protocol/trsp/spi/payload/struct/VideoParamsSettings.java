/*
 * Names the twelve bits of a video-parameter bitmask, bit 0 through bit 11, plus two combined
 * masks, as Setting constants. The inherited Flags methods set, clear and test these bits in one
 * int value. getFlags hands Flags the flags array, which Flags uses to accept flag arguments and
 * to list set names in toString.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class VideoParamsSettings extends Flags {

    public static class Setting extends Flag {
        protected Setting(int bitmask, String name) {
            super(bitmask, name);
        }
        /**
         * Lets a combined mask carry its own value; Flag throws IllegalArgumentException if the
         * value has bits outside the mask.
         */
        protected Setting(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }
    
    public static final Setting NOISE_FILTER = new Setting(1<<0, "NOISE_FILTER");  
    public static final Setting RED_GAIN     = new Setting(1<<1, "RED_GAIN");
    public static final Setting RED_OFFSET   = new Setting(1<<2, "RED_OFFSET");
    public static final Setting GREEN_GAIN   = new Setting(1<<3, "GREEN_GAIN");
    public static final Setting GREEN_OFFSET = new Setting(1<<4, "GREEN_OFFSET");
    public static final Setting BLUE_GAIN    = new Setting(1<<5, "BLUE_GAIN");
    public static final Setting BLUE_OFFSET  = new Setting(1<<6, "BLUE_OFFSET");
    public static final Setting PLL_DIVIDER  = new Setting(1<<7, "PLL_DIVIDER");
    public static final Setting PLL_OFFSET   = new Setting(1<<8, "PLL_OFFSET");
    public static final Setting AUTO_SENSE   = new Setting(1<<9, "AUTO_SENSE");
    public static final Setting VOLTAGE      = new Setting(1<<10, "VOLTAGE");
    public static final Setting CURRENT      = new Setting(1<<11, "CURRENT");

    // All red, green and blue gain/offset bits
    public static final Setting ALL_COLOR = new Setting(126, 126, "ALL_COLOR");
    
    // Every setting bit
    public static final Setting ALL = new Setting(4095, 4095, "ALL");
    
    /**
     * A Flag passed to set, get, clear, isSet or isClear must be one of these instances, or the
     * call throws NullPointerException. Names print in this order, so value 0x7E lists the six
     * colour names, then ALL_COLOR, but not ALL.
     */
    public static final Flag[] flags = new Flag[] {
           NOISE_FILTER, RED_GAIN, RED_OFFSET, GREEN_GAIN, GREEN_OFFSET, BLUE_GAIN, BLUE_OFFSET,
           PLL_DIVIDER, PLL_OFFSET, AUTO_SENSE, VOLTAGE, CURRENT, ALL_COLOR, ALL,
    };
 
    @Override
    public Flag[] getFlags() {
        return flags;
    }
    
}
