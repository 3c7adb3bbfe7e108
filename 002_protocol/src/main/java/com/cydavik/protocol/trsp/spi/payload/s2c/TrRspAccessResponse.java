/*
 * Models the server's access-response packet, whose body layout comes from AccessResponse.def.
 * Initializing the class builds the static def, and the Definition constructor hands that def to
 * PacketFactory. newPacket returns fresh instances, and getDef on each instance returns the same
 * def.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponse;

public class TrRspAccessResponse extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            super("TrRspAccessResponse", S2cCommands.TRRSP_ACCESS_RESPONSE, AccessResponse.def, true,  
                    11, -1);
            // Registration runs inside the constructor, so it happens once, when the static def
            // field is set, and only after something first touches this class.
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspAccessResponse();
        }       
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_ACCESS_RESPONSE);
    
    public TrRspAccessResponse()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
