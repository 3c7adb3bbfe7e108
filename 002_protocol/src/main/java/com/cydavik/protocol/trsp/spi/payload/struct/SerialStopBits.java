/*
 * Names the three stop-bit settings of a serial line as Flag constants under mask 0xFF. getFlags
 * returns them as a fixed list.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Stop bits of a serial line: one value of the 8-bit field (STOP_1_5BIT is one and a half).
 */
public class SerialStopBits extends Flags {

    public static class SerialStopBit extends Flag {
        protected SerialStopBit(int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected SerialStopBit(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    public static final SerialStopBit STOP_1BIT = new SerialStopBit(1, 0xFF, "STOP_1BIT");
    /**
     * Value 3 rather than the next number after 1, so the constants are not numbered in
     * declaration order.
     */
    public static final SerialStopBit STOP_1_5BIT = new SerialStopBit(3, 0xFF, "STOP_1_5BIT");
    public static final SerialStopBit STOP_2BIT = new SerialStopBit(2, 0xFF, "STOP_2BIT");

    /**
     * Order STOP_1BIT, STOP_1_5BIT, STOP_2BIT, so code indexing this array meets values 1, 3, 2,
     * not ascending values.
     */
    public static final Flag flags[] = {
        STOP_1BIT,
        STOP_1_5BIT,
        STOP_2BIT
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
