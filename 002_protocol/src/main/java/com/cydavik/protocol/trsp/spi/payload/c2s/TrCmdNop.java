/*
 * Packet type for the no-operation command, code 0x00, with no payload. The definition passes a
 * null payload layout and registers with PacketFactory as client-to-server.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

/**
 * Client -> Server - TRCMD_NOP
 *
 */
public class TrCmdNop extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdNop",
                    C2sCommands.TRCMD_NOP,
                    null,
                    false,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdNop();
        }
    }

    static public final PacketDef def = new Definition();
    /**
     * Shared header: every TrCmdNop instance is given this one PacketHeader object from the
     * constructor.
     */
    static protected final PacketHeader hdr =
        new PacketHeader(C2sCommands.TRCMD_NOP);

    public TrCmdNop() {
        super(hdr);
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
