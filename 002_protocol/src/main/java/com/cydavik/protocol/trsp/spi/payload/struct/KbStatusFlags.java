/*
 * Names the bits and small fields of the KbStatus status word. Single-mask entries stand for one
 * bit, and two-argument entries pair a value with a mask, so each ON/OFF pair shares one bit and
 * SC_0 to SC_3 share the two bits under 0x000C.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class KbStatusFlags
    extends Flags
{
    public static class KbFlag
        extends Flag
    {
        protected KbFlag( int bitmask, String name)
        {
            super( bitmask, name);
        }

        protected KbFlag( int bitvalue, int bitmask, String name)
        {
            super( bitvalue, bitmask, name);
        }
    }

    public static final KbFlag SCC_MASK     = new KbFlag( 0x0001, "SCC_MASK");
    public static final KbFlag LEDC_MASK    = new KbFlag( 0x0002, "LEDC_MASK");
    /**
     * Bit 0x0004 is also the low bit of the SC field masked by 0x000C, so SC_1 and SC_3 set the
     * same bit.
     */
    public static final KbFlag HID_KB       = new KbFlag( 0x0004, "HID_KB");
    public static final KbFlag SCR_ON       = new KbFlag( 0x0010, 0x0010, "SCROLL_ON");
    public static final KbFlag SCR_OFF      = new KbFlag( 0x0000, 0x0010, "SCROLL_OFF");
    public static final KbFlag NUM_ON       = new KbFlag( 0x0020, 0x0020, "NUM_ON");
    public static final KbFlag NUM_OFF      = new KbFlag( 0x0000, 0x0020, "NUM_OFF");
    public static final KbFlag CAP_ON       = new KbFlag( 0x0040, 0x0040, "CAPS_ON");
    public static final KbFlag CAP_OFF      = new KbFlag( 0x0000, 0x0040, "CAPS_OFF");
    /**
     * Example: status 0x0068 has 0x40 and 0x20 set and 0x10 clear, giving CAPS_ON, NUM_ON and
     * SCROLL_OFF; its bits under 0x000C equal 0x0008, which is SC_2.
     */
    public static final KbFlag SC_0         = new KbFlag( 0x0000, 0x000C, "SC_0");
    public static final KbFlag SC_1         = new KbFlag( 0x0004, 0x000C, "SC_1");
    public static final KbFlag SC_2         = new KbFlag( 0x0008, 0x000C, "SC_2");
    public static final KbFlag SC_3         = new KbFlag( 0x000C, 0x000C, "SC_3");
    /**
     * Sits in the upper byte, which the 16-bit status member can carry.
     */
    public static final KbFlag TARGET_SUN   = new KbFlag( 0x0100, "TARGET_SUN");

    // All flags of this type, as returned by getFlags()
    public static final Flag[] flags =
    {
        SCC_MASK,
        LEDC_MASK,
        HID_KB,
        SCR_ON,
        SCR_OFF,
        NUM_ON,
        NUM_OFF,
        CAP_ON,
        CAP_OFF,
        SC_0,
        SC_1,
        SC_2,
        SC_3,
        TARGET_SUN
    };

    public Flag[] getFlags()
    {
        return flags;
    }
}
