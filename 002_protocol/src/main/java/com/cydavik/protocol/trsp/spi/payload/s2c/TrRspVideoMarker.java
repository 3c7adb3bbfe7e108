package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoMarker;

public class TrRspVideoMarker extends Packet {
    
    protected static class Definition extends PacketDef {

        protected Definition() {
            
            // Type 31 with a VideoMarker body. The boolean here is false where the sibling video
            // packets pass true, and the minimum version argument is 16.
            super("TrRspVideoMarker", S2cCommands.TRRSP_VIDEO_MARKER, VideoMarker.def, false, 16, -1);
            // Registration runs when def is initialised, so this class must be loaded before the
            // factory can decode type 31.
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrRspVideoMarker();
        }
        
    }

    public static final PacketDef def = new Definition();
    /**
     * Must match type 31 in the definition above.
     */
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_VIDEO_MARKER);
    
    public TrRspVideoMarker() {
        super (hdr);
    }
    
    @Override
    public PacketDef getDef() {
        return def;
    }
    
}
