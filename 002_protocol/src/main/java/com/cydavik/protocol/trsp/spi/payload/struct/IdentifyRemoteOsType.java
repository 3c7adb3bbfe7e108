/*
 * Lists the OS type codes of Identify_Remote. Unlike a bit set, every entry has the same mask 0xff
 * and its own value, so the codes 0 to 7 are alternatives within the low byte; getFlags returns
 * them in code order.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class IdentifyRemoteOsType
    extends Flags
{
    public static class IdentifyRemoteOsTypeEnum
        extends Flag
    {
        protected IdentifyRemoteOsTypeEnum( int bitmask, String name)
        {
            super( bitmask, name);
        }

        protected IdentifyRemoteOsTypeEnum( int bitvalue, int bitmask, String name)
        {
            super( bitvalue, bitmask, name);
        }
    }

    /**
     * Value 0 is a code of its own here, and a low byte of 4 corresponds to LINUX, not to a
     * combination of bits.
     */
    public static final IdentifyRemoteOsTypeEnum UNKNOWN     = new IdentifyRemoteOsTypeEnum( 0, 0xff, "UNKNOWN");
    public static final IdentifyRemoteOsTypeEnum MFC         = new IdentifyRemoteOsTypeEnum( 1, 0xff, "MFC");
    public static final IdentifyRemoteOsTypeEnum WIN32       = new IdentifyRemoteOsTypeEnum( 2, 0xff, "WIN32");
    public static final IdentifyRemoteOsTypeEnum POSIX       = new IdentifyRemoteOsTypeEnum( 3, 0xff, "POSIX");
    public static final IdentifyRemoteOsTypeEnum LINUX       = new IdentifyRemoteOsTypeEnum( 4, 0xff, "LINUX");
    public static final IdentifyRemoteOsTypeEnum SOLARIS     = new IdentifyRemoteOsTypeEnum( 5, 0xff, "SOLARIS");
    public static final IdentifyRemoteOsTypeEnum MAC         = new IdentifyRemoteOsTypeEnum( 6, 0xff, "MAC");
    public static final IdentifyRemoteOsTypeEnum MAC_X       = new IdentifyRemoteOsTypeEnum( 7, 0xff, "MAC_X");

    // All values of this type, as returned by getFlags()
    public static final Flag[] flags =
    {
        UNKNOWN,
        MFC,
        WIN32,
        POSIX,
        LINUX,
        SOLARIS,
        MAC,
        MAC_X
    };

    /**
     * Returns the shared static array, ordered by code from UNKNOWN at index 0 through MAC_X at
     * index 7.
     */
    public Flag[] getFlags()
    {
        return flags;
    }
}
