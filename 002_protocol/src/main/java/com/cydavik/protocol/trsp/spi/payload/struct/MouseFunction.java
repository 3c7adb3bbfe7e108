/*
 * Names the Mouse function codes: button presses and releases, absolute and relative moves, and
 * the wheel. Every entry shares the mask 0xff and has its own value, so a function byte holds one
 * code from 0 to 8, not a set of bits.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class MouseFunction
    extends Flags
{
    public static class Fn
        extends Flag
    {
        protected Fn( int bitmask, String name)
        {
            super( bitmask, name);
        }

        protected Fn( int bitvalue, int bitmask, String name)
        {
            super( bitvalue, bitmask, name);
        }
    }

    /**
     * Value 0 is a real code here: a function byte of 0 stands for LEFT_DOWN.
     */
    public static final Fn LEFT_DOWN       = new Fn( 0, 0xff, "LEFT_DOWN");
    public static final Fn LEFT_UP         = new Fn( 1, 0xff, "LEFT_UP");
    public static final Fn RIGHT_DOWN      = new Fn( 2, 0xff, "RIGHT_DOWN");
    public static final Fn RIGHT_UP        = new Fn( 3, 0xff, "RIGHT_UP");
    public static final Fn MIDDLE_DOWN     = new Fn( 4, 0xff, "MIDDLE_DOWN");
    public static final Fn MIDDLE_UP       = new Fn( 5, 0xff, "MIDDLE_UP");
    public static final Fn MOVE_ABSOLUTE   = new Fn( 6, 0xff, "MOVE_ABSOLUTE");
    public static final Fn MOVE_RELATIVE   = new Fn( 7, 0xff, "MOVE_RELATIVE");
    public static final Fn WHEEL           = new Fn( 8, 0xff, "WHEEL");

    public static final Flag[] flags =
    {
           LEFT_DOWN,
           LEFT_UP,
           RIGHT_DOWN,
           RIGHT_UP,
           MIDDLE_DOWN,
           MIDDLE_UP,
           MOVE_ABSOLUTE,
           MOVE_RELATIVE,
           WHEEL
    };

    /**
     * Returns the shared static array, ordered by code from LEFT_DOWN to WHEEL.
     */
    public Flag[] getFlags()
    {
        return flags;
    }
}
