/*
 * Models the server's no-op packet, code TRRSP_NOP, which has no body struct. Its definition
 * registers with PacketFactory when the class initializes.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

public class TrRspNop extends Packet
{
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Null payload definition, with false where TrRspAck and TrRspPong pass true; both go
            // to PacketDef unchanged.
            super("TrRspNop", S2cCommands.TRRSP_NOP, null, false,
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspNop();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_NOP);
    
    public TrRspNop()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
