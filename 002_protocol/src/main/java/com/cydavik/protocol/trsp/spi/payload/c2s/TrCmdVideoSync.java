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
    /**
     * Describes this packet to PacketFactory so that it can build a TrCmdVideoSync whose payload
     * is a VideoMarker.
     */
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // The 48 must stay equal to the PacketHeader size in the constructor, and
            // VideoMarker.def must match the payload created there.
            super("TrCmdVideoSync", 48, VideoMarker.def, false, 0x10, -1);
            // Registration is a side effect of construction, which happens when the static def
            // field is initialised.
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            return new TrCmdVideoSync();
        }
    }

    /**
     * Initialising this field registers the packet, so the class must be loaded before the factory
     * can decode it.
     */
    public static final PacketDef def = new Definition();


    public TrCmdVideoSync()
    {
        super(new PacketHeader(48), new VideoMarker());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
