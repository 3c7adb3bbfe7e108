/*
 * Packet type for the get serial parameters command, tying the code TRCMD_GET_SERIAL_PARAMS to a
 * GetSerialParams payload. Its nested definition registers with PacketFactory for client-to-server
 * traffic, and newPacket makes new instances.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.GetSerialParams;

/**
 * Client -> Server - TRCMD_GET_SERIAL_PARAMS
 *
 */
public class TrCmdGetSerialParams extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdGetSerialParams",
                    C2sCommands.TRCMD_GET_SERIAL_PARAMS,
                    GetSerialParams.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdGetSerialParams();
        }
    }

    /**
     * Static and shared; constructing it performs the registration exactly once per class
     * initialization.
     */
    static public final PacketDef def = new Definition();

    public TrCmdGetSerialParams() {
        // The code here and the code in the definition must stay equal.
        super(new PacketHeader(C2sCommands.TRCMD_GET_SERIAL_PARAMS),
                new GetSerialParams());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
