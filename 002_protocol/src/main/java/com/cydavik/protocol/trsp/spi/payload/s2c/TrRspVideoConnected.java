/*
 * Defines the server-to-client packet for command TRRSP_VIDEO_CONNECTED, with a body laid out by
 * VideoConnected.def. Initializing the class runs the def initializer, and the Definition
 * constructor registers it with PacketFactory. newPacket returns a new instance, and each instance
 * is built on the one static header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoConnected;

public class TrRspVideoConnected extends Packet {
    
    protected static class Definition extends PacketDef {

        protected Definition() {
            
            // Same true flag and -1 as TrRspVideoParams, but 18 in the fifth argument where that
            // class passes 16.
            super("TrRspVideoConnected", S2cCommands.TRRSP_VIDEO_CONNECTED, VideoConnected.def, true, 18, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrRspVideoConnected();
        }
        
    }

    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_VIDEO_CONNECTED);
    
    public TrRspVideoConnected() {
        super (hdr);
    }
    
    @Override
    public PacketDef getDef() {
        return def;
    }
    
}
