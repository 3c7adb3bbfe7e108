/*
 * Names the bits of the Access_Response flags word: ACCESS_TRY_AGAIN is bit 0 (0x0001) and
 * USER_PASSWORD_EXPIRED is bit 12 (0x1000). Each is a Flag built from a mask and a name. getFlags
 * returns the array holding exactly these two.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class AccessResponseFlags extends Flags {

    public static class AccessResponseFlag extends Flag {
        protected AccessResponseFlag (int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected AccessResponseFlag(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    public static final AccessResponseFlag ACCESS_TRY_AGAIN = new AccessResponseFlag(0x0001, "ACCESS_TRY_AGAIN");
    public static final AccessResponseFlag USER_PASSWORD_EXPIRED = new AccessResponseFlag(0x1000, "USER_PASSWORD_EXPIRED");
    
    public static final Flag flags[] = {
        ACCESS_TRY_AGAIN,
        USER_PASSWORD_EXPIRED,
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
