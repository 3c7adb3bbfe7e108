/*
 * Names the five parity settings of a serial line as Flag constants sharing mask 0xFF. Values run
 * 0 to 4 in the order NONE, ODD, EVEN, MARK, SPACE, and getFlags returns that same list, so array
 * position equals value here.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Parity of a serial line: one value of the 8-bit field.
 */
public class SerialParity extends Flags {

    /**
     * Adds no behaviour; it only gives these constants a type of their own, and both constructors
     * forward to Flag.
     */
    public static class SerialParityBit extends Flag {
        protected SerialParityBit(int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected SerialParityBit(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Value 0 under mask 0xFF, a choice of its own within the byte like the other four.
     */
    public static final SerialParityBit NONE = new SerialParityBit(0, 0xFF, "NONE");
    public static final SerialParityBit ODD = new SerialParityBit(1, 0xFF, "ODD");
    public static final SerialParityBit EVEN = new SerialParityBit(2, 0xFF, "EVEN");
    public static final SerialParityBit MARK = new SerialParityBit(3, 0xFF, "MARK");
    public static final SerialParityBit SPACE = new SerialParityBit(4, 0xFF, "SPACE");

    public static final Flag flags[] = {
        NONE,
        ODD,
        EVEN,
        MARK,
        SPACE
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
