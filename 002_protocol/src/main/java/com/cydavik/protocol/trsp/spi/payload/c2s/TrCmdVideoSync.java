/*
 * Defines the client-to-server video-sync command. Its payload is a VideoMarker struct, not a
 * struct named after the packet, placed after the header. The static definition pairs the
 * video-sync command code with VideoMarker's layout and registers itself with PacketFactory at
 * class initialization. The constructor and newPacket produce packets carrying that code and a
 * fresh VideoMarker.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoMarker;

/**
 * struct TrCmdVideoSync
 *    {
 *    TrPktHdr         hdr;
 *    VideoMarker      cmd;
 *    } PACKED;
 **/

public class TrCmdVideoSync extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // VideoMarker.def must match the payload created in the constructor.
            super("TrCmdVideoSync", C2sCommands.TRCMD_VIDEO_SYNC, VideoMarker.def, false, 0x10, -1);
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            // Every call returns a new packet; the factory gets an empty VideoMarker to fill.
            return new TrCmdVideoSync();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdVideoSync()
    {
        // The header code matches the definition's TRCMD_VIDEO_SYNC, so getDef and the header
        // agree.
        super(new PacketHeader(C2sCommands.TRCMD_VIDEO_SYNC), new VideoMarker());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
