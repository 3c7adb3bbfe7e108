/*
 * Models the server's serial-parameters packet, code TRRSP_SERIAL_PARAMS, whose body layout comes
 * from SerialParams.def. The definition registers with PacketFactory when the class initializes,
 * and instances share one header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParams;

public class TrRspSerialParams extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        
        protected Definition()
        {
            // Passes true with 11 and -1, as TrRspAck and TrRspCompParams do; PacketDef takes them
            // unchanged.
            super("TrRspSerialParams", S2cCommands.TRRSP_SERIAL_PARAMS, SerialParams.def, true, 
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspSerialParams();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_SERIAL_PARAMS);
    
    public TrRspSerialParams()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
