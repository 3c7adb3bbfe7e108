/*
 * Models the server's negative-acknowledge packet, code TRRSP_NACK, whose body layout comes from
 * Nack.def. It registers with PacketFactory on class initialization and adds getError for reading
 * the error carried in the body.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;

public class TrRspNack extends Packet
{
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            super("TrRspNack", S2cCommands.TRRSP_NACK, Nack.def, true, 
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspNack();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_NACK);
   
    
    public TrRspNack()
    {
        super(hdr);
        
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
    
    /**
     * Reads the error field of the Nack held in payload. A null payload throws
     * NullPointerException and a payload of another struct type throws ClassCastException, so call
     * this only once payload holds a Nack.
     */
    public int getError()
    {
        return ((Nack)payload).error;
    }
}
