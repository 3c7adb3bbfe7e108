/*
 * Names the data-bit settings of a serial line as Flag constants over one byte. Each constant
 * passes a value and the mask 0xFF, so the whole byte holds one choice rather than a set of bits.
 * getFlags returns the fixed list of the four choices.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Data bits of a serial line: one value of the 8-bit field.
 */
public class SerialDataBits extends Flags {

    /**
     * Adds no behaviour; it only gives these constants a type of their own, and both constructors
     * forward to Flag.
     */
    public static class SerialDataBit extends Flag {
        protected SerialDataBit(int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected SerialDataBit(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Value 5 under mask 0xFF, unlike single-bit flags such as SyncMouseFlags.UPPER_LEFT, which
     * pass only a mask.
     */
    public static final SerialDataBit DATA_5BIT = new SerialDataBit(5, 0xFF, "DATA_5BIT");
    public static final SerialDataBit DATA_6BIT = new SerialDataBit(6, 0xFF, "DATA_6BIT");
    public static final SerialDataBit DATA_7BIT = new SerialDataBit(7, 0xFF, "DATA_7BIT");
    public static final SerialDataBit DATA_8BIT = new SerialDataBit(8, 0xFF, "DATA_8BIT");

    /**
     * getFlags returns this array itself for every instance, in value order 5, 6, 7, 8.
     */
    public static final Flag flags[] = {
        DATA_5BIT,
        DATA_6BIT,
        DATA_7BIT,
        DATA_8BIT
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
