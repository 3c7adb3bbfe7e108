/*
 * Packet type for the client response command, carrying a ClientResponse payload under the code
 * TRCMD_CLIENT_RESPONSE. Its nested definition registers with PacketFactory as client-to-server
 * and builds empty instances in newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ClientResponse;

/**
 * Client -> Server - TRCMD_CLIENT_RESPONSE
 *
 */
public class TrCmdClientResponse extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdClientResponse",
                    C2sCommands.TRCMD_CLIENT_RESPONSE,
                    ClientResponse.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdClientResponse();
        }
    }

    /**
     * Created when the class is initialized, which is also when the factory registration runs.
     */
    static public final PacketDef def = new Definition();

    public TrCmdClientResponse() {
        // The header code must match the code given to the definition above.
        super(new PacketHeader(C2sCommands.TRCMD_CLIENT_RESPONSE),
                new ClientResponse());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
