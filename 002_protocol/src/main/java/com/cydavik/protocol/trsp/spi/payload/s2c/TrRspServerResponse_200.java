/*
 * Models the server-response packet under the TRRSP_SERVER_RESPONSE_200 code, with its body laid
 * out by ServerResponse_200.def. The static def registers with PacketFactory when the class
 * initializes, and newPacket returns fresh instances.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerResponse_200;

public class TrRspServerResponse_200 extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // The last argument is 16 here, while every other definition in this package passes
            // -1; PacketDef receives it unchanged.
            super("TrRspServerResponse_200", S2cCommands.TRRSP_SERVER_RESPONSE_200, ServerResponse_200.def, true,
                    11, 16);
            
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspServerResponse_200();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_SERVER_RESPONSE_200);
    
    public TrRspServerResponse_200()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
