/*
 * Packet type for the get compression parameters command, with the code TRCMD_GET_COMP_PARAMS and
 * a GetCompParams payload. The nested definition registers with PacketFactory as client-to-server
 * and returns new instances from newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.GetCompParams;

/**
 * Client -> Server - TRCMD_GET_COMP_PARAMS
 *
 */
public class TrCmdGetCompParams extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdGetCompParams",
                    C2sCommands.TRCMD_GET_COMP_PARAMS,
                    GetCompParams.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdGetCompParams();
        }
    }

    /**
     * The factory registration is a side effect of initializing this field.
     */
    static public final PacketDef def = new Definition();

    public TrCmdGetCompParams() {
        // Each packet gets a new header and its own empty GetCompParams payload.
        super(new PacketHeader(C2sCommands.TRCMD_GET_COMP_PARAMS),
                new GetCompParams());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
