/*
 * Packet type for the get video parameters command, with the code TRCMD_GET_VIDEO_PARAMS and a
 * GetVideoParams payload. The nested definition registers with PacketFactory as client-to-server
 * and builds empty instances in newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.GetVideoParams;

/**
 * Client -> Server - TRCMD_GET_VIDEO_PARAMS
 *
 */
public class TrCmdGetVideoParams extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdGetVideoParams",
                    C2sCommands.TRCMD_GET_VIDEO_PARAMS,
                    GetVideoParams.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdGetVideoParams();
        }
    }

    /**
     * Initializing this field registers the definition with the factory.
     */
    static public final PacketDef def = new Definition();

    public TrCmdGetVideoParams() {
        // Each instance owns a new header and an empty GetVideoParams payload.
        super(new PacketHeader(C2sCommands.TRCMD_GET_VIDEO_PARAMS),
                new GetVideoParams());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
