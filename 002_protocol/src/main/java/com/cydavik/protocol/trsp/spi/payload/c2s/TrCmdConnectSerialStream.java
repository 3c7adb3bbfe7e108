/*
 * Packet type for the connect serial stream command, tying the code TRCMD_CONNECT_SERIAL_STREAM to
 * the ConnectSerialStream payload. The nested definition registers with PacketFactory as
 * client-to-server and creates instances in newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ConnectSerialStream;

/**
 * Client -> Server - TRCMD_CONNECT_SERIAL_STREAM
 *
 */
public class TrCmdConnectSerialStream extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            // The fifth argument here is 18 instead of the 11 most definitions pass; the connect
            // video stream and database request definitions use 18 as well.
            super("TrCmdConnectSerialStream",
                    C2sCommands.TRCMD_CONNECT_SERIAL_STREAM,
                    ConnectSerialStream.def,
                    true,
                    18,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdConnectSerialStream();
        }
    }

    /**
     * Static initialization of this field triggers the registration.
     */
    static public final PacketDef def = new Definition();

    public TrCmdConnectSerialStream() {
        super(new PacketHeader(C2sCommands.TRCMD_CONNECT_SERIAL_STREAM),
                new ConnectSerialStream());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
