/*
 * Models the server's pong packet, code TRRSP_PONG, which has no body struct. Its definition
 * registers with PacketFactory once, when the static def is created.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

public class TrRspPong extends Packet
{
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Null where packets with a body pass a struct's def; the true flag matches TrRspAck.
            super("TrRspPong", S2cCommands.TRRSP_PONG, null, true, 
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspPong();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_PONG);
    
    public TrRspPong()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
