/*
 * Packet type for the refresh command, carrying a Refresh payload. Its nested definition registers
 * with PacketFactory as client-to-server and supplies instances through newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.Refresh;

/**
 * Client -> Server - TRCMD_REFRESH
 *
 */
public class TrCmdRefresh extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdRefresh",
                    C2sCommands.TRCMD_REFRESH,
                    Refresh.def,
                    false,
                    16,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdRefresh();
        }
    }

    static public final PacketDef def = new Definition();

    public TrCmdRefresh() {
        super(new PacketHeader(C2sCommands.TRCMD_REFRESH),
                new Refresh());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
