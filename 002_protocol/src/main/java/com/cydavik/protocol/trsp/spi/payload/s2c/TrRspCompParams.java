/*
 * Models the server's compression-parameters packet, code TRRSP_COMP_PARAMS, whose body layout
 * comes from RspCompParams.def. Its definition registers with PacketFactory when the class
 * initializes, and every instance returns that one def.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.RspCompParams;

public class TrRspCompParams extends Packet
{
    protected static class Definition extends PacketDef
    {

        
        protected Definition()
        {
            // The flag and trailing numbers match those of TrRspAck and TrRspId, and PacketDef
            // receives them unchanged.
            super("TrRspCompParams", S2cCommands.TRRSP_COMP_PARAMS, RspCompParams.def, true, 
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspCompParams();
        }
    }

    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_COMP_PARAMS);
    
    public TrRspCompParams()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
