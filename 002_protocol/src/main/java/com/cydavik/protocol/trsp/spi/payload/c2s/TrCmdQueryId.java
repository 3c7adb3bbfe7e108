/*
 * Packet type for the query ID command, with no payload. The definition passes null as its payload
 * layout and registers with PacketFactory as client-to-server.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

/**
 * Client -> Server - TRCMD_QUERY_ID
 *
 */
public class TrCmdQueryId extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdQueryId",
                    C2sCommands.TRCMD_QUERY_ID,
                    null,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdQueryId();
        }
    }

    static public final PacketDef def = new Definition();

    public TrCmdQueryId() {
        // Each instance is built with a new header of its own and no payload object.
        super(new PacketHeader(C2sCommands.TRCMD_QUERY_ID));
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
