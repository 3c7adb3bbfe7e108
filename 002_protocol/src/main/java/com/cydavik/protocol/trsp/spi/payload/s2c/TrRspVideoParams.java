/*
 * Defines the server-to-client packet for TRRSP_VIDEO_PARAMS, which carries an RspVideoParams
 * body. Initializing the class builds def, whose constructor registers it with PacketFactory.
 * newPacket then returns an empty TrRspVideoParams built on the shared static header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.RspVideoParams;

public class TrRspVideoParams extends Packet {
    
    protected static class Definition extends PacketDef {

        protected Definition() {
            
            // Same true flag and -1 as TrRspVideoConnected, but 16 in the fifth argument instead
            // of 18.
            super("TrRspVideoParams", S2cCommands.TRRSP_VIDEO_PARAMS, RspVideoParams.def, true, 16, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrRspVideoParams();
        }
        
    }

    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_VIDEO_PARAMS);
    
    public TrRspVideoParams() {
        super (hdr);
    }

    @Override
    public PacketDef getDef() {
        return def;
    }

}
