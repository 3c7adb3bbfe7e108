/*
 * Models the server's identification packet, code TRRSP_ID, whose body layout comes from
 * ServerId.def. The static def registers with PacketFactory during class initialization, and
 * newPacket builds fresh instances on the shared header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerId;

public class TrRspId extends Packet
{
    public ServerId serverId = null;
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            super("TrRspId", S2cCommands.TRRSP_ID, ServerId.def, true, 
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspId();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_ID);
    
    public TrRspId()
    {
        super(hdr);
    }

    /**
     * Returns the class-wide def rather than a per-instance value, so all TrRspId objects report
     * one definition.
     */
    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
