package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.util.Flag;
import com.cydavik.protocol.util.Flags;

/**
 * Security bits of the ServerId: how the connection is protected after login (NULL or RC4
 * encryption, or SSL) and whether the password is sent as PAP instead of CHAP.
 */
public class ServerIdSecurityFlags extends Flags {

    public static class SecurityFlag extends Flag {
        protected SecurityFlag(int bitmask, String name) {
            super(bitmask, name);
        }
        
        protected SecurityFlag(int bitvalue, int bitmask, String name) {
            super(bitvalue, bitmask, name);
        }
    }

    /**
     * Each flag is its own bit, so several can be set at once. For example, 0x0A is SSL_WITH_RC4
     * plus PAP_LOGIN.
     */
    public static final SecurityFlag SSL_WITH_NULL = new SecurityFlag(0x00000001, "SSL_WITH_NULL");
    public static final SecurityFlag SSL_WITH_RC4 = new SecurityFlag(0x00000002, "SSL_WITH_RC4");
    public static final SecurityFlag SSL_WITH_SSL = new SecurityFlag(0x00000004, "SSL_WITH_SSL");
    public static final SecurityFlag PAP_LOGIN = new SecurityFlag(0x00000008, "PAP_LOGIN");

    /**
     * getFlags returns only what is listed here, so a new bit must also be added to this array.
     */
    public static final Flag flags[] = {
        SSL_WITH_NULL,
        SSL_WITH_RC4,
        SSL_WITH_SSL,
        PAP_LOGIN
    };

    @Override
    public Flag[] getFlags() {
        return flags;
    }

}
