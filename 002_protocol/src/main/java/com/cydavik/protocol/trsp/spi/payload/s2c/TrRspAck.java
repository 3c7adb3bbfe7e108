/*
 * Models the server's ack packet, code TRRSP_ACK. Its definition names no body struct, and it
 * registers with PacketFactory when the static def is created.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;

public class TrRspAck extends Packet
{
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Null where other packets pass a struct's def, so this definition carries no payload
            // layout.
            super("TrRspAck", S2cCommands.TRRSP_ACK, null, true,
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspAck();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_ACK);
    
    public TrRspAck()
    {
        // Every instance is built on the one static header object rather than a header of its own.
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
