/*
 * Defines seven video adjustment flags, each on its own bit, and a Flags subtype that can be built
 * from one to five of them.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class VideoParamsFlags extends Flags {
    public static class VideoParamsFlag extends Flag {
        /**
         * Protected, so outside code uses the constants below rather than creating new flags.
         */
        protected VideoParamsFlag (int bitmask, String name) {
            super(bitmask, name);
        }
    }

    /**
     * The masks are the distinct bits 1, 2, 4, 8, 16, 32 and 64, so any set of flags has a unique
     * sum: CONTRAST with HSIZE gives 2 + 16 = 18.
     */
    public static final VideoParamsFlag BRIGHTNESS = new VideoParamsFlag(1 << 0, "BRIGHTNESS");
    public static final VideoParamsFlag CONTRAST   = new VideoParamsFlag(1 << 1, "CONTRAST");
    public static final VideoParamsFlag PHASE      = new VideoParamsFlag(1 << 2, "PHASE");
    public static final VideoParamsFlag HPOSITION  = new VideoParamsFlag(1 << 3, "HPOSITION");
    public static final VideoParamsFlag HSIZE      = new VideoParamsFlag(1 << 4, "HSIZE");
    public static final VideoParamsFlag VPOSITION  = new VideoParamsFlag(1 << 5, "VPOSITION");
    public static final VideoParamsFlag VSIZE      = new VideoParamsFlag(1 << 6, "VSIZE");

    /**
     * Lists every flag in bit order; getFlags returns this same shared array instead of a copy.
     */
    public static final Flag[] flags = {
        VideoParamsFlags.BRIGHTNESS,
        VideoParamsFlags.CONTRAST,
        VideoParamsFlags.PHASE,
        VideoParamsFlags.HPOSITION,
        VideoParamsFlags.HSIZE,
        VideoParamsFlags.VPOSITION,
        VideoParamsFlags.VSIZE,
    };
    
    public VideoParamsFlags() {
        super();
    }

    public VideoParamsFlags(VideoParamsFlag f) {
        super(f);
    }
    
    public VideoParamsFlags(VideoParamsFlag f1, VideoParamsFlag f2) {
        super(f1, f2);
    }

    public VideoParamsFlags(VideoParamsFlag f1, VideoParamsFlag f2,
                        VideoParamsFlag f3) {
        super(f1, f2, f3);
    }

    public VideoParamsFlags(VideoParamsFlag f1, VideoParamsFlag f2,
                        VideoParamsFlag f3, VideoParamsFlag f4) {
        super(f1, f2, f3, f4);
    }
    
    public VideoParamsFlags(VideoParamsFlag f1, VideoParamsFlag f2,
                        VideoParamsFlag f3, VideoParamsFlag f4, VideoParamsFlag f5) {
        super(f1, f2, f3, f4, f5);
    }
    
    /**
     * Gives the Flags base class this type's full set of flags.
     */
    public Flag[] getFlags() {
        return flags;
    }
}
