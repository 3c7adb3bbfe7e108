/*
 * Defines the client-to-server reset-server command, a packet that is only a header with no
 * payload struct. Building the static definition registers it with PacketFactory when the class is
 * initialized. Instances made by newPacket or by the constructor carry the reset-server command
 * code in their header.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

/**
 * struct TrCmdResetServer
 *    {
 *    TrPktHdr        hdr;
 *    } PACKED;
 **/

public class TrCmdResetServer extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // This packet has no payload struct, so the struct definition is null.
            super("TrCmdResetServer", C2sCommands.TRCMD_RESET_SERVER, null, true, 0x0b, -1);
            // This runs once, when the static def below is built during class initialization, so
            // the factory only learns this command after the class has been loaded.
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            // Each call yields a fresh packet that holds only a header.
            return new TrCmdResetServer();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdResetServer()
    {
        super(new PacketHeader(C2sCommands.TRCMD_RESET_SERVER));
    }

    public PacketDef getDef()
    {
        return def;
    }
}
