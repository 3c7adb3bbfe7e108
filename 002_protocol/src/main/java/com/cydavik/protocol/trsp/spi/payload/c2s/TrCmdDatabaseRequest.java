/*
 * Packet type for the database request command, pairing the code TRCMD_DATABASE_REQUEST with a
 * DatabaseRequest payload. The nested definition registers itself with PacketFactory for
 * client-to-server use and constructs instances through newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.DatabaseRequest;

/**
 * Client -> Server - TRCMD_DATABASE_REQUEST
 *
 */
public class TrCmdDatabaseRequest extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            // Uses true and 18, the same values as the two connect stream definitions.
            super("TrCmdDatabaseRequest",
                    C2sCommands.TRCMD_DATABASE_REQUEST,
                    DatabaseRequest.def,
                    true,
                    18,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdDatabaseRequest();
        }
    }

    /**
     * Registration runs when this static field is built, on first use of the class.
     */
    static public final PacketDef def = new Definition();

    public TrCmdDatabaseRequest() {
        super(new PacketHeader(C2sCommands.TRCMD_DATABASE_REQUEST),
                new DatabaseRequest());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
