/*
 * Defines the client-to-server set-comp-params command: a packet header followed by one
 * SetCompParams struct. Creating the single static definition registers the command with
 * PacketFactory. Every packet built, whether by the factory through newPacket or by direct
 * construction, gets a header with the command code and a fresh SetCompParams payload.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SetCompParams;

/**
 * struct TrCmdSetCompParams
 *    {
 *    TrPktHdr        hdr;
 *    SetCompParams   cmd;
 *    } PACKED;
 **/

public class TrCmdSetCompParams extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // SetCompParams.def must match the payload created in the constructor.
            super("TrCmdSetCompParams", C2sCommands.TRCMD_SET_COMP_PARAMS, SetCompParams.def, true, 0x10, -1);
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            return new TrCmdSetCompParams();
        }
    }

    /**
     * This is built when the class is initialized, so loading TrCmdSetCompParams is what registers
     * the command. Every instance returns this one shared definition.
     */
    public static final PacketDef def = new Definition();


    public TrCmdSetCompParams()
    {
        super(new PacketHeader(C2sCommands.TRCMD_SET_COMP_PARAMS), new SetCompParams());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
