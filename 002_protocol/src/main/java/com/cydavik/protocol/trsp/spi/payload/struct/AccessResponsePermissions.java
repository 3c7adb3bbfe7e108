/*
 * Names the bits of the Access_Response permissions word as Flag constants, each built from one
 * mask and a name, and exposes them through getFlags. Thirteen constants take consecutive low
 * bits, from 0x00000001 (bit 0) up to 0x00001000 (bit 12). Four more sit at the top of the word,
 * from bit 31 down to bit 28, which leaves bits 13 through 27 unnamed.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

public class AccessResponsePermissions extends Flags {

    public static class AccessResponsePermission extends Flag {
        protected AccessResponsePermission (int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected AccessResponsePermission(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Each mask in this run is double the one before, so ENABLED is bit 0, VIDEO (0x100) is bit 8
     * and WEBACCESS (0x1000) is bit 12.
     */
    public static final AccessResponsePermission ENABLED = new AccessResponsePermission(0x00000001, "ENABLED");
    public static final AccessResponsePermission ADMINISTRATOR = new AccessResponsePermission(0x00000002, "ADMINISTRATOR");
    public static final AccessResponsePermission CONTROL = new AccessResponsePermission(0x00000004, "CONTROL");
    public static final AccessResponsePermission PUBLICVIEW = new AccessResponsePermission(0x00000008, "PUBLICVIEW");
    public static final AccessResponsePermission NETACCESS = new AccessResponsePermission(0x00000010, "NETACCESS");
    public static final AccessResponsePermission RESTRICTIP = new AccessResponsePermission(0x00000020, "RESTRICTIP");
    public static final AccessResponsePermission MODEMACCESS = new AccessResponsePermission(0x00000040, "MODEMACCESS");
    public static final AccessResponsePermission CALLBACK = new AccessResponsePermission(0x00000080, "CALLBACK");
    public static final AccessResponsePermission VIDEO = new AccessResponsePermission(0x00000100, "VIDEO");
    public static final AccessResponsePermission SERIAL = new AccessResponsePermission(0x00000200, "SERIAL");
    public static final AccessResponsePermission CONSOLE = new AccessResponsePermission(0x00000400, "CONSOLE");
    public static final AccessResponsePermission THE_ADMIN = new AccessResponsePermission(0x00000800, "THE_ADMIN");
    public static final AccessResponsePermission WEBACCESS = new AccessResponsePermission(0x00001000, "WEBACCESS");
    /**
     * As a Java int literal, 0x80000000 equals -2147483648, so this mask is negative. Test it with
     * a bitwise AND, not with a greater-than comparison.
     */
    public static final AccessResponsePermission CONNECTED = new AccessResponsePermission(0x80000000, "CONNECTED");
    public static final AccessResponsePermission AUTHENTICATED = new AccessResponsePermission(0x40000000, "AUTHENTICATED");
    public static final AccessResponsePermission PASSED_CHALLENGE = new AccessResponsePermission(0x20000000, "PASSED_CHALLENGE");
    public static final AccessResponsePermission VIDEO_STARTED = new AccessResponsePermission(0x10000000, "VIDEO_STARTED");
    
    /**
     * Follows declaration order: the low bits ascending, then the high bits from bit 31 down to
     * bit 28. getFlags hands back this array itself, not a copy.
     */
    public static final Flag flags[] = {
        ENABLED,
        ADMINISTRATOR,
        CONTROL,
        PUBLICVIEW,
        NETACCESS,
        RESTRICTIP,
        MODEMACCESS,
        CALLBACK,
        VIDEO,
        SERIAL,
        CONSOLE,
        THE_ADMIN,
        WEBACCESS,
        CONNECTED,
        AUTHENTICATED,
        PASSED_CHALLENGE,
        VIDEO_STARTED
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
