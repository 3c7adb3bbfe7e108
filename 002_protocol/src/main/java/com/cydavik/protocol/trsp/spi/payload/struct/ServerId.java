package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldBStr;
import com.cydavik.protocol.trsp.spi.payload.FieldFlags32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Identification a server sends first on every TRSP connection and as the answer to a QueryId
 * datagram. cbSize is the size of the whole structure; read both ways, the smaller value tells the
 * byte order of the stream. Wire order: cbSize, securityFlags, hwVersion, swVersion, serverName.
 */
public class ServerId extends Payload {
    
    /**
     * Example: a size of 40 is 0x0028. Read in the wrong byte order it becomes 0x2800, which is
     * 10240, so the smaller reading gives the right order.
     */
    public int cbSize;
    public ServerIdSecurityFlags securityFlags = new ServerIdSecurityFlags();
    public int hwVersion;
    public int swVersion;
    /**
     * Starts as an empty string rather than null.
     */
    public String serverName = "";

    /**
     * This limit is passed to the serverName entry below.
     */
    public static final int TR_MAX_SERVER_NAME = 16;

    /**
     * Versions are shown as major.minor from the high and low 16 bits.
     */
    private static String version(int v) {
        // The unsigned shift keeps the major number positive. 0x00020005 gives "2.5", and
        // 0xFFFF0001 gives "65535.1".
        return (v >>> 16) + "." + (v & 0xFFFF);
    }

    public String getServerName() {
        return serverName;
    }

    public String getHwVersion() {
        return version(hwVersion);
    }

    public String getSwVersion() {
        return version(swVersion);
    }

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Server_Id", ServerId.class,
                new PayloadMemberDef[] {
                    new FieldUInt16("cbSize"),
                    new FieldFlags32("securityFlags"),
                    new FieldUInt32("hwVersion"),
                    new FieldUInt32("swVersion"),
                    new FieldBStr("serverName", TR_MAX_SERVER_NAME)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ServerId();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
