/*
 * Models the server's new-video-mode packet under the plain TRRSP_NEW_VIDEO_MODE code, with its
 * body laid out by NewVideoMode.def. The static def registers itself with PacketFactory, and
 * newPacket returns fresh instances.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;

public class TrRspNewVideoMode extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Uses code 39; TRRSP_NEW_VIDEO_MODE_200 (12) and TRRSP_NEW_VIDEO_MODE_250 (30) are
            // separate codes and are not used by this class.
            super("TrRspNewVideoMode", S2cCommands.TRRSP_NEW_VIDEO_MODE, NewVideoMode.def, false, 
                    18, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspNewVideoMode();
        }
        
        
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_NEW_VIDEO_MODE);
    
    public TrRspNewVideoMode()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
