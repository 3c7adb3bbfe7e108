/*
 * Packet type for the identify remote command, linking the code TRCMD_IDENTIFY_REMOTE to an
 * IdentifyRemote payload. The nested definition registers with PacketFactory as client-to-server
 * and returns fresh instances through newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.IdentifyRemote;

/**
 * Client -> Server - TRCMD_IDENTIFY_REMOTE
 *
 */
public class TrCmdIdentifyRemote extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            // Passes 16 as the fifth argument, as the handshake acknowledgement and refresh
            // definitions do.
            super("TrCmdIdentifyRemote",
                    C2sCommands.TRCMD_IDENTIFY_REMOTE,
                    IdentifyRemote.def,
                    true,
                    16,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdIdentifyRemote();
        }
    }

    /**
     * Registration happens when this static field is initialized.
     */
    static public final PacketDef def = new Definition();

    public TrCmdIdentifyRemote() {
        super(new PacketHeader(C2sCommands.TRCMD_IDENTIFY_REMOTE),
                new IdentifyRemote());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
