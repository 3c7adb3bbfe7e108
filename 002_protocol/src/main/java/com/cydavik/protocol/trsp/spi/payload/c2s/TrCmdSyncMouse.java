/*
 * Defines the client-to-server sync-mouse command: a packet header followed by one SyncMouse
 * struct. Constructing the single static definition registers it with PacketFactory during class
 * initialization. Packets made by newPacket or directly get a header with the sync-mouse code and
 * a new SyncMouse payload. getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SyncMouse;

/**
 * struct TrCmdSyncMouse
 *    {
 *    TrPktHdr        hdr;
 *    SyncMouse       cmd;
 *    } PACKED;
 **/

public class TrCmdSyncMouse extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // SyncMouse.def must match the payload created in the constructor.
            super("TrCmdSyncMouse", C2sCommands.TRCMD_SYNC_MOUSE, SyncMouse.def, false, 0x10, -1);
            // This is reached only through the static def, so registration happens exactly once
            // per class initialization.
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            return new TrCmdSyncMouse();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdSyncMouse()
    {
        // Each instance owns a distinct SyncMouse payload.
        super(new PacketHeader(C2sCommands.TRCMD_SYNC_MOUSE), new SyncMouse());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
