/*
 * Defines the client-to-server stop-video-stream command: a packet header followed by one
 * StopVideoStream struct. The static definition is created during class initialization and
 * registers itself with PacketFactory at that moment. newPacket and the public constructor both
 * give a packet whose header carries the stop-video-stream code and a fresh StopVideoStream
 * payload.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.StopVideoStream;

/**
 * struct TrCmdStopVideoStream
 *    {
 *    TrPktHdr             hdr;
 *    StopVideoStream      cmd;
 *    } PACKED;
 **/

public class TrCmdStopVideoStream extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // StopVideoStream.def must match the payload created in the constructor.
            super("TrCmdStopVideoStream", C2sCommands.TRCMD_STOP_VIDEO_STREAM, StopVideoStream.def, true, 0x0b, -1);
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            // This supplies an empty packet on demand; repeated calls never return the same
            // object.
            return new TrCmdStopVideoStream();
        }
    }

    /**
     * All instances report this one definition through getDef.
     */
    public static final PacketDef def = new Definition();


    public TrCmdStopVideoStream()
    {
        super(new PacketHeader(C2sCommands.TRCMD_STOP_VIDEO_STREAM), new StopVideoStream());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
