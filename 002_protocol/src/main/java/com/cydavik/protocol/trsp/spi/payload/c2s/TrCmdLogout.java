/*
 * Packet type for the logout command. It has no payload: the definition passes null as its payload
 * layout and the constructor passes only a header. The nested definition registers with
 * PacketFactory as client-to-server.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

/**
 * Client -> Server - TRCMD_LOGOUT
 *
 */
public class TrCmdLogout extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdLogout",
                    C2sCommands.TRCMD_LOGOUT,
                    null,
                    false,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdLogout();
        }
    }

    static public final PacketDef def = new Definition();
    /**
     * One header built at class initialization. Every TrCmdLogout instance receives this same
     * PacketHeader object, not a new one.
     */
    static protected final PacketHeader hdr =
        new PacketHeader(C2sCommands.TRCMD_LOGOUT);

    public TrCmdLogout() {
        super(hdr);
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
