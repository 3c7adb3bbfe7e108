/*
 * Packet type for the client challenge command, linking the code TRCMD_CLIENT_CHALLENGE to the
 * ClientChallenge payload layout. The nested definition registers itself with PacketFactory for
 * client-to-server traffic, and newPacket supplies blank instances.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ClientChallenge;

/**
 * Client -> Server - TRCMD_CLIENT_CHALLENGE
 *
 */
public class TrCmdClientChallenge extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            // The flag and numbers passed here, true, 11 and -1, match those in the access request
            // and change password definitions.
            super("TrCmdClientChallenge",
                    C2sCommands.TRCMD_CLIENT_CHALLENGE,
                    ClientChallenge.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdClientChallenge();
        }
    }

    /**
     * Registration happens during this static initializer.
     */
    static public final PacketDef def = new Definition();

    public TrCmdClientChallenge() {
        super(new PacketHeader(C2sCommands.TRCMD_CLIENT_CHALLENGE),
                new ClientChallenge());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
