/*
 * Defines the client-to-server set-video-params command: a packet header followed by one
 * SetVideoParams struct. The static definition registers itself with PacketFactory as the class
 * initializes. The constructor and newPacket produce packets whose header holds that command code,
 * paired with a fresh SetVideoParams payload. getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SetVideoParams;

/**
 * struct TrCmdSetVideoParams
 *    {
 *    TrPktHdr         hdr;
 *    SetVideoParams   cmd;
 *    } PACKED;
 **/

public class TrCmdSetVideoParams extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // SetVideoParams.def must match the payload created in the constructor.
            super("TrCmdSetVideoParams", C2sCommands.TRCMD_SET_VIDEO_PARAMS, SetVideoParams.def, true, 0x10, -1);
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            // This is the factory hook; every call returns a distinct packet, so payloads filled
            // by one reader are not shared with another.
            return new TrCmdSetVideoParams();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdSetVideoParams()
    {
        // The command constant here matches the one passed to the definition above.
        super(new PacketHeader(C2sCommands.TRCMD_SET_VIDEO_PARAMS), new SetVideoParams());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
