/*
 * Models the server-response packet under the TRRSP_SERVER_RESPONSE code, with its body laid out
 * by ServerResponse.def. It registers with PacketFactory on class initialization, and each
 * instance returns that one def.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerResponse;

public class TrRspServerResponse extends Packet
{
    
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // Uses code 28 and passes 16 before -1, while TrRspServerResponse_200 uses code 8 and
            // passes 11 and 16.
            super("TrRspServerResponse", S2cCommands.TRRSP_SERVER_RESPONSE, ServerResponse.def, true, 
                    16, -1); 
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspServerResponse();
        }       
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_SERVER_RESPONSE);
    
    public TrRspServerResponse()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
