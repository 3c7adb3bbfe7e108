/*
 * Lists the named bits of the Identify_Remote flags word: BIGENDIAN at 0x0001 and TRCWEB at
 * 0x0002. Each flag uses the single-mask constructor, so each stands for one bit, and getFlags
 * hands back the static array of both.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class IdentifyRemoteFlags
    extends Flags
{
    public static class IdentifyRemoteFlag
        extends Flag
    {
        protected IdentifyRemoteFlag( int bitmask, String name)
        {
            super( bitmask, name);
        }

        protected IdentifyRemoteFlag( int bitvalue, int bitmask, String name)
        {
            super( bitvalue, bitmask, name);
        }
    }

    public static final IdentifyRemoteFlag BIGENDIAN    = new IdentifyRemoteFlag(0x0001, "BIGENDIAN");
    public static final IdentifyRemoteFlag TRCWEB       = new IdentifyRemoteFlag(0x0002, "TRCWEB");

    // All flags of this type, as returned by getFlags()
    public static final Flag[] flags =
    {
        BIGENDIAN,
        TRCWEB
    };

    /**
     * Returns the shared static array itself, not a copy.
     */
    public Flag[] getFlags()
    {
        return flags;
    }
}
