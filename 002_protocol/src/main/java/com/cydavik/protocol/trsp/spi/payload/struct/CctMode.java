/*
 * Lists the allowed values of a 16-bit mode field as Flag constants. Each constant is built with a
 * bit value and the mask 0xFFFF, so it stands for a whole value of the low 16 bits, not a single
 * bit. getFlags returns the array of all thirteen, and plain int copies of most values follow.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class CctMode extends Flags {

    public static class Mode extends Flag {
        protected Mode (int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected Mode(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }
    
    /**
     * DEFAULT is value 0. The other values run from 2 through 13 with 1 skipped, so no constant
     * here names the value 1.
     */
    public static final Mode DEFAULT = new Mode(0, 0xFFFF, "DEFAULT");
    public static final Mode BW = new Mode(2, 0xFFFF, "BW");
    public static final Mode PGRAY2 = new Mode(3, 0xFFFF, "PGRAY2");
    public static final Mode PGRAY3 = new Mode(4, 0xFFFF, "PGRAY3");
    public static final Mode PGRAY4 = new Mode(5, 0xFFFF, "PGRAY4");
    public static final Mode PCOLOR4 = new Mode(6, 0xFFFF, "PCOLOR4");
    public static final Mode PCOLOR5 = new Mode(7, 0xFFFF, "PCOLOR5");
    public static final Mode PRGB8 = new Mode(8, 0xFFFF, "PRGB8");
    public static final Mode PRGB12 = new Mode(9, 0xFFFF, "PRGB12");
    public static final Mode RGB12 = new Mode(10, 0xFFFF, "RGB12");
    public static final Mode PRGB15 = new Mode(11, 0xFFFF, "PRGB15");
    public static final Mode RGB15 = new Mode(12, 0xFFFF, "RGB15");
    public static final Mode USER = new Mode(13, 0xFFFF, "USER");

    /**
     * Protected, unlike the public flags arrays of the sibling Flags classes, so code outside this
     * package and its subclasses reaches it only through getFlags.
     */
    protected static final Flag flags[] = {
        DEFAULT,
        BW,
        PGRAY2,
        PGRAY3,
        PGRAY4,
        PCOLOR4,
        PCOLOR5,
        PRGB8,
        PRGB12,
        RGB12,
        PRGB15,
        RGB15,
        USER
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }
    
    // Additional valid values
    public static final int BV_BW  =         2;
    /**
     * Each BV_ int repeats the value of the Mode constant with the same suffix, for example
     * BV_PRGB12 and PRGB12 are both 9. They must be changed together. DEFAULT's 0 has no BV_
     * counterpart.
     */
    public static final int BV_PGRAY2  =     3;
    public static final int BV_PGRAY3   =    4;
    public static final int BV_PGRAY4 =      5;
    public static final int BV_PCOLOR4  =    6;
    public static final int BV_PCOLOR5  =    7;
    public static final int BV_PRGB8     =   8;
    public static final int BV_PRGB12    =   9;
    public static final int BV_RGB12      = 10;
    public static final int BV_PRGB15    =  11;
    public static final int BV_RGB15    =    12;
    public static final int BV_USER     =    13;

}
