/*
 * Packet type for the handshake acknowledgement, carrying a HandshakeAck payload. Its nested
 * definition registers with PacketFactory as client-to-server and produces instances in newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.HandshakeAck;

/**
 * Client -> Server - TRCMD_HANDSHAKE_ACK_200
 *
 */
public class TrCmdHandshakeAck extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdHandshakeAck",
                    C2sCommands.TRCMD_HANDSHAKE_ACK_200,
                    HandshakeAck.def,
                    true,
                    16,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdHandshakeAck();
        }
    }

    /**
     * Creating this field runs the registration.
     */
    static public final PacketDef def = new Definition();

    public TrCmdHandshakeAck() {
        super(new PacketHeader(C2sCommands.TRCMD_HANDSHAKE_ACK_200),
                new HandshakeAck());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
