/*
 * Models the server's database-response packet, code TRRSP_DATABASE_RESPONSE, with its body laid
 * out by DatabaseResponse.def. Creating the static def registers it with PacketFactory, and
 * newPacket gives out new instances that share that def and one header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.DatabaseResponse;

public class TrRspDatabaseResponse extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            super("TrRspDatabaseResponse", S2cCommands.TRRSP_DATABASE_RESPONSE, DatabaseResponse.def, true, 
                    18, -1);
            // Each Definition built calls the factory again; only the single static def below is
            // built in this class.
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspDatabaseResponse();
        }

        
    }
    
    public static final PacketDef def = new Definition();
    /**
     * Must use the same code as the definition above, or the instance header and the registered
     * definition would disagree.
     */
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_DATABASE_RESPONSE);
    
    public TrRspDatabaseResponse()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
