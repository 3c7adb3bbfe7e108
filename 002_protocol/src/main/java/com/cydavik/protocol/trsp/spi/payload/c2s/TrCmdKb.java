/*
 * Packet type for keyboard input, sending a Kb payload under the code TRCMD_KB. Its nested
 * definition registers with PacketFactory as client-to-server and creates instances in newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.Kb;

/**
 * Client -> Server - TRCMD_KB
 *
 */
public class TrCmdKb extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdKb",
                    C2sCommands.TRCMD_KB,
                    com.cydavik.protocol.trsp.spi.payload.struct.Kb.def,
                    false,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdKb();
        }
    }

    /**
     * Initializing this static field registers the definition.
     */
    static public final PacketDef def = new Definition();

    public TrCmdKb() {
        super(new PacketHeader(C2sCommands.TRCMD_KB),
                new Kb());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
