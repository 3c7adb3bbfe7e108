/*
 * Defines the client-to-server sun-break command: a packet header followed by one SunBreak struct.
 * The nested definition ties the command code to SunBreak's layout and registers itself with
 * PacketFactory when the static def is built at class initialization. Instances from newPacket or
 * the constructor carry the matching code and their own SunBreak payload.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SunBreak;

/**
 * struct TrCmdSunBreak
 *    {
 *    TrPktHdr          hdr;
 *    SunBreak          cmd;
 *    } PACKED;
 **/

public class TrCmdSunBreak extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // SunBreak.def must match the payload created in the constructor.
            super("TrCmdSunBreak", C2sCommands.TRCMD_SUN_BREAK, SunBreak.def, false, 0x12, -1);
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            // Each call creates a separate packet, each with its own SunBreak payload object.
            return new TrCmdSunBreak();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdSunBreak()
    {
        // The header is built from the same constant the definition registers under.
        super(new PacketHeader(C2sCommands.TRCMD_SUN_BREAK), new SunBreak());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
