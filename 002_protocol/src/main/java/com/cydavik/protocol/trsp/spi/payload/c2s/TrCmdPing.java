/*
 * Packet type for the ping command, which has no payload: the definition passes null for the
 * payload layout, and the constructor supplies only a header.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

/**
 * Client -> Server - TRCMD_PING
 *
 */
public class TrCmdPing extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdPing",
                    C2sCommands.TRCMD_PING,
                    null,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdPing();
        }
    }

    static public final PacketDef def = new Definition();

    public TrCmdPing() {
        // Unlike the no-operation and logout packets, each ping builds its own new header.
        super(new PacketHeader(C2sCommands.TRCMD_PING));
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
