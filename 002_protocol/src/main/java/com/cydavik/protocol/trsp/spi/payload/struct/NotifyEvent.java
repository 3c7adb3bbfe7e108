/*
 * Names the Notify event codes as Flag values. Each pairs a value with the mask 0xFF covering all
 * eight bits, so the field holds one of these codes rather than a set of separate bits.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Event code of a Notify: one value of the 8-bit field.
 */
public class NotifyEvent extends Flags {

    public static class Event extends Flag {
        protected Event(int bitmask, String name) {
            super(bitmask, name);
        }
        
        /**
         * Used by every event below to give an exact value under a mask, unlike the single-mask
         * constructor RefreshFlags uses.
         */
        protected Event(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Value 0 under mask 0xFF: all eight bits are compared, so this code is a whole byte and not a
     * bit.
     */
    public static final Event AUTO_SENSE = new Event(0, 0xFF, "AUTO_SENSE");
    public static final Event PUBLIC_VIEW = new Event(1, 0xFF, "PUBLIC_VIEW");
    public static final Event VIDEO_PAUSE = new Event(2, 0xFF, "VIDEO_PAUSE");
    public static final Event NO_VIDEO = new Event(3, 0xFF, "NO_VIDEO");
    public static final Event OUT_OF_RANGE = new Event(4, 0xFF, "OUT_OF_RANGE");
    public static final Event COLOR_CALIBRATE = new Event(5, 0xFF, "COLOR_CALIBRATE");
    public static final Event FG_RESET = new Event(6, 0xFF, "FG_RESET");
    public static final Event KVM_PORT = new Event(7, 0xFF, "KVM_PORT");
    public static final Event NEW_TARGET = new Event(8, 0xFF, "NEW_TARGET");

    /**
     * Listed in value order 0 to 8, so index i holds the event whose value is i.
     */
    public static final Flag flags[] = {
        AUTO_SENSE,
        PUBLIC_VIEW,
        VIDEO_PAUSE,
        NO_VIDEO,
        OUT_OF_RANGE,
        COLOR_CALIBRATE,
        FG_RESET,
        KVM_PORT,
        NEW_TARGET
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
