/*
 * Packet type for the connect video stream command, with a ConnectVideoStream payload under the
 * code TRCMD_CONNECT_VIDEO_STREAM. Its nested definition registers as a client-to-server
 * definition with PacketFactory, and newPacket returns new empty instances.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ConnectVideoStream;

/**
 * Client -> Server - TRCMD_CONNECT_VIDEO_STREAM
 *
 */
public class TrCmdConnectVideoStream extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            // Passes 18 as the fifth argument, like the connect serial stream definition, rather
            // than 11.
            super("TrCmdConnectVideoStream",
                    C2sCommands.TRCMD_CONNECT_VIDEO_STREAM,
                    ConnectVideoStream.def,
                    true,
                    18,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdConnectVideoStream();
        }
    }

    /**
     * Shared by all instances via getDef; creating it registers the definition.
     */
    static public final PacketDef def = new Definition();

    public TrCmdConnectVideoStream() {
        super(new PacketHeader(C2sCommands.TRCMD_CONNECT_VIDEO_STREAM),
                new ConnectVideoStream());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
